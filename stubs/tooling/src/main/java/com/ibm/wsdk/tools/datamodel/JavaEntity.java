/* Stand-in for the web services toolkit's Java entity, which can't be had here: the settings of one
   command run (working directory, project, client or bean type, names and locations, WSDL,
   service endpoint interface, class path, namespace mappings, flags), set by the model's builders
   and read by the tasks. */
package com.ibm.wsdk.tools.datamodel;

import com.ibm.etools.commonarchive.EJBJarFile;
import com.ibm.etools.environment.common.Environment;
import com.ibm.etools.webservice.datamodel.BasicElement;

import java.io.File;
import java.net.URL;

public class JavaEntity extends BasicElement {
    private String name;
    private String workingDirectory;
    private String projectName;
    private String clientType;
    private String main;
    private String verboseFlag = "false";
    private boolean wsad;
    private String nsToPkgFile;
    private String[] nsToPkgMappings;
    private String[] pkgToNSMappings;
    private final WSDL wsdl = new WSDL();
    private String deployFlag;
    private String remoteInterface;
    private URL earFileName;
    private String user;
    private String password;
    private String allFlag;
    private String genResolver;
    private String secConfigFileName;
    private Boolean noWrappedOperations;
    private String clientEJBName;
    private String webservicesXML;
    private String ibmWebservicesExtXMI;
    private String ibmWebservicesBndXMI;
    private String serverSideOnlyFlag;
    private String implName;
    private String packageName;
    private URL implLocation;
    private String remoteName;
    private String voidReturn;
    private final ClassPath classPath = new ClassPath();
    private String linkName;
    private EJBJarFile ejbJarFile;
    private final SEInterface seInterface = new SEInterface();

    public JavaEntity(String name, KeyToolsDataModel model) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWorkingDirectory() {
        return workingDirectory;
    }

    public void setWorkingDirectory(String workingDirectory) {
        this.workingDirectory = workingDirectory;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getMain() {
        return main;
    }

    public void setMain(String main) {
        this.main = main;
    }

    public String getVerboseFlag() {
        return verboseFlag;
    }

    public void setVerboseFlag(String verboseFlag) {
        this.verboseFlag = verboseFlag;
    }

    public boolean getWsad() {
        return wsad;
    }

    public void setWsad(boolean wsad) {
        this.wsad = wsad;
    }

    public String getNSToPkgFile() {
        return nsToPkgFile;
    }

    public void setNSToPkgFile(String nsToPkgFile) {
        this.nsToPkgFile = nsToPkgFile;
    }

    public String[] getNSToPkgMappings() {
        return nsToPkgMappings;
    }

    public void setNSToPkgMappings(String[] nsToPkgMappings) {
        this.nsToPkgMappings = nsToPkgMappings;
    }

    public String[] getPkgToNSMappings() {
        return pkgToNSMappings;
    }

    public void setPkgToNSMappings(String[] pkgToNSMappings) {
        this.pkgToNSMappings = pkgToNSMappings;
    }

    public WSDL getWSDL() {
        return wsdl;
    }

    public String getDeployFlag() {
        return deployFlag;
    }

    public void setDeployFlag(String deployFlag) {
        this.deployFlag = deployFlag;
    }

    public void setServerSideOnlyFlag(String serverSideOnlyFlag) {
        this.serverSideOnlyFlag = serverSideOnlyFlag;
    }

    /**
     * The implementation classes of the bean found under the classes folder: its package and
     * implementation name, when that class is there.
     */
    public String[] getImplClass(Environment env, String classesDir) {
        if (implName == null)
            return new String[0];
        String name = packageName == null || packageName.isEmpty() ? implName : packageName + "." + implName;
        return new File(classesDir, name.replace('.', File.separatorChar) + ".class").isFile() ? new String[] { name } : new String[0];
    }

    public String getImplName() {
        return implName;
    }

    public void setImplName(String implName) {
        this.implName = implName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public URL getImplLocation() {
        return implLocation;
    }

    public void setImplLocation(URL implLocation) {
        this.implLocation = implLocation;
    }

    public String getRemoteName() {
        return remoteName;
    }

    public void setRemoteName(String remoteName) {
        this.remoteName = remoteName;
    }

    public void setVoidReturn(String voidReturn) {
        this.voidReturn = voidReturn;
    }

    /** The servlet link name, when one servlet serves the bean (none is set by the console commands). */
    public String getLinkName() {
        return linkName;
    }

    public EJBJarFile getEjbJarFile() {
        return ejbJarFile;
    }

    public void setEjbJarFile(EJBJarFile ejbJarFile) {
        this.ejbJarFile = ejbJarFile;
    }

    public ClassPath getClassPath() {
        return classPath;
    }

    public SEInterface getSEInterface() {
        return seInterface;
    }

    public String getRemoteInterface() {
        return remoteInterface;
    }

    public void setRemoteInterface(String remoteInterface) {
        this.remoteInterface = remoteInterface;
    }

    public URL getEarFileName() {
        return earFileName;
    }

    public void setEarFileName(URL earFileName) {
        this.earFileName = earFileName;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** Whether the -all flag ("true") is set. */
    public boolean getAllFlag() {
        return "true".equalsIgnoreCase(allFlag);
    }

    public void setAllFlag(String allFlag) {
        this.allFlag = allFlag;
    }

    public String getGenResolver() {
        return genResolver;
    }

    public void setGenResolver(String genResolver) {
        this.genResolver = genResolver;
    }

    public void setSecConfigFileName(String secConfigFileName) {
        this.secConfigFileName = secConfigFileName;
    }

    public Boolean getNoWrappedOperations() {
        return noWrappedOperations;
    }

    public void setNoWrappedOperations(Boolean noWrappedOperations) {
        this.noWrappedOperations = noWrappedOperations;
    }

    public String getClientEJBName() {
        return clientEJBName;
    }

    public void setClientEJBName(String clientEJBName) {
        this.clientEJBName = clientEJBName;
    }

    public String getWebservicesXML() {
        return webservicesXML;
    }

    public void setWebservicesXML(String webservicesXML) {
        this.webservicesXML = webservicesXML;
    }

    public String getIBM_webservices_extXMI() {
        return ibmWebservicesExtXMI;
    }

    public void setIBM_webservices_extXMI(String xmi) {
        this.ibmWebservicesExtXMI = xmi;
    }

    public String getIBM_webservices_bndXMI() {
        return ibmWebservicesBndXMI;
    }

    public void setIBM_webservices_bndXMI(String xmi) {
        this.ibmWebservicesBndXMI = xmi;
    }
}
