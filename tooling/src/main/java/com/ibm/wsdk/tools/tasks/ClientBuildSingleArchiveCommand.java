package com.ibm.wsdk.tools.tasks;

import com.ibm.ejs.models.base.bindings.applicationbnd.impl.ApplicationbndFactoryImpl;
import com.ibm.ejs.models.base.bindings.ejbbnd.EJBBindingsHelper;
import com.ibm.ejs.models.base.bindings.ejbbnd.EJBJarBinding;
import com.ibm.ejs.models.base.bindings.ejbbnd.EnterpriseBeanBinding;
import com.ibm.ejs.models.base.bindings.webappbnd.WebAppBinding;
import com.ibm.ejs.models.base.bindings.webappbnd.WebAppBindingsHelper;
import com.ibm.ejs.models.base.extensions.applicationext.impl.ApplicationextFactoryImpl;
import com.ibm.ejs.models.base.extensions.commonext.localtran.LocalTransaction;
import com.ibm.ejs.models.base.extensions.commonext.localtran.LocalTransactionUnresolvedActionKind;
import com.ibm.ejs.models.base.extensions.commonext.localtran.impl.LocaltranFactoryImpl;
import com.ibm.ejs.models.base.extensions.ejbext.EJBJarExtension;
import com.ibm.ejs.models.base.extensions.ejbext.EjbExtensionsHelper;
import com.ibm.ejs.models.base.extensions.ejbext.EnterpriseBeanExtension;
import com.ibm.ejs.models.base.extensions.webappext.ServletExtension;
import com.ibm.ejs.models.base.extensions.webappext.WebAppExtension;
import com.ibm.ejs.models.base.extensions.webappext.WebAppExtensionsHelper;
import com.ibm.etools.archive.exception.ReopenException;
import com.ibm.etools.archive.exception.SaveFailureException;
import com.ibm.etools.commonarchive.ApplicationClientFile;
import com.ibm.etools.commonarchive.EJBComponent;
import com.ibm.etools.commonarchive.EJBJarFile;
import com.ibm.etools.commonarchive.ReadOnlyDirectory;
import com.ibm.etools.commonarchive.WARFile;
import com.ibm.etools.commonarchive.impl.CommonarchiveFactoryImpl;
import com.ibm.etools.ejb.EJBJar;
import com.ibm.etools.ejb.Session;
import com.ibm.etools.ejb.SessionType;
import com.ibm.etools.ejb.TransactionType;
import com.ibm.etools.environment.common.Environment;
import com.ibm.etools.environment.common.SimpleStatus;
import com.ibm.etools.environment.common.Status;
import com.ibm.etools.webapplication.Servlet;
import com.ibm.etools.webapplication.ServletMapping;
import com.ibm.etools.webapplication.ServletType;
import com.ibm.etools.webapplication.WebApp;
import com.ibm.etools.webapplication.impl.WebapplicationFactoryImpl;
import com.ibm.etools.webservice.datamodel.BasicElement;
import com.ibm.wsdk.buildtools.XMLEditor;
import com.ibm.wsdk.resources.Messages;
import com.ibm.wsdk.tools.datamodel.BeanEntity;
import com.ibm.wsdk.tools.datamodel.EJBEntity;
import com.ibm.wsdk.tools.datamodel.JavaEntity;
import com.ibm.wsdk.tools.datamodel.KeyToolsDataModel;
import com.ibm.wsdk.tools.tasks.console.ConsoleUtil;
import com.ibm.wsdk.tools.tasks.console.WSDKException;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import org.eclipse.emf.common.util.EList;

/**
 * Builds one EAR from every entity in the model. Servlet-type bean entities go into one WAR,
 * application-type bean entities into one application client jar, and EJB entities into one EJB
 * jar. Each kind is staged in its own temp directory under currentDir before it is archived.
 */
public class ClientBuildSingleArchiveCommand extends ClientBuildArchiveCommand
{
    
    /**
     * These are filled only by the constructor and keep the model's order. Index 0 matters,
     * because the first servlet entity receives the context root and the first application entity
     * supplies the default main class.
     */
    Vector servletEntities = new Vector();    
    Vector appEntities = new Vector();
    Vector ejbEntities = new Vector();
    
    public static final String BUILD_SINGLE_ARCHIVE_TEMP_DIR = "__WSDK__ctemp__";
    public static final String BUILD_SINGLE_ARCHIVE_APP_TEMP_DIR = "__WSDK_APP_ctemp__";
    public static final String BUILD_SINGLE_ARCHIVE_EJB_TEMP_DIR = "__WSDK_EJB_ctemp__";
    
    private static String SOAP_NS_URI = "http://schemas.xmlsoap.org/wsdl/soap/";
    private static String WSDL_NS_URI = "http://schemas.xmlsoap.org/wsdl/";
    
    private String currentDir;
    private Vector implClasses = new Vector();

    public ClientBuildSingleArchiveCommand(KeyToolsDataModel m, URL url)
    {
        super(m,url);
        
        // This is two levels above the model entity's working directory. The temp directories and
        // the WAR file are placed here.
        currentDir = model.getJavaEntity().getWorkingDirectory() + "/../..";

        Enumeration e = model.getElements();
        
        // A BeanEntity whose client type is neither "servlet" nor "application" is not collected.
        // getClientType() must not return null, or equals throws.
        for(int i=0;i<model.getNumberOfElements();i++){
            BasicElement next = (BasicElement)e.nextElement();
            if(next instanceof BeanEntity){
                if(((BeanEntity)next).getClientType().equals("servlet"))
                    servletEntities.addElement((BeanEntity)next);
                if(((BeanEntity)next).getClientType().equals("application"))
                    appEntities.addElement((BeanEntity)next);
            }            
            if(next instanceof EJBEntity){
                ejbEntities.addElement((EJBEntity)next);
            }
        }        
    }

    /**
     * This method is the main entry point to the command.
     */
    public Status execute(Environment env)
    {
        this.env = env;
        rm = env.getResourceManager();
        sm = env.getStatusMonitor();
        caFactory = CommonarchiveFactoryImpl.getActiveFactory();
        waFactory = WebapplicationFactoryImpl.getActiveFactory();
        abFactory = ApplicationbndFactoryImpl.getActiveFactory();
        aeFactory = ApplicationextFactoryImpl.getActiveFactory();

        // The merges run before the try below, so a WSDKException from a failed directory copy
        // leaves execute instead of being returned as a failure status. They must also run before
        // the archives are built, because the archives are read from the temp directories these
        // calls fill and use the WSDL outputs they rewrite.
        mergeServlets(servletEntities);
        mergeApps(appEntities);
        mergeEJBs(ejbEntities);

        appArchive = null;
        try
        {
            appArchive = openEarFile();
            
            if(!servletEntities.isEmpty()){
                //Get the new WARFile for this application with the content of all the temp folder;
                String temp = KeyToolsDataModel.getRootModule();
                String webArchiveName = temp + "_WEB.war";
                WARFile webArchive = createWARFile(webArchiveName);
                JavaEntity je = (JavaEntity)servletEntities.get(0);
                // Only the first servlet entity's WSDL receives the context root. For root module
                // "Calc" the archive is "Calc_WEB.war" and the context root is "Calc_WEB".
                je.getWSDL().setContextRoot(KeyToolsDataModel.getRootModule() + "_WEB");           
                addToEARFile(webArchive,webArchiveName,je);
            }

            if(!appEntities.isEmpty()){
                // Create the application client .jar file.
                JavaEntity appSuperEntity = new BeanEntity(KeyToolsDataModel.getRootModule() + "_APP",model);                
                appSuperEntity.setProjectName(KeyToolsDataModel.getRootModule() + "_APP");
                // The working directory is the application temp directory, so the client jar is
                // built from the merged content and not from any single entity.
                appSuperEntity.setWorkingDirectory(currentDir + File.separatorChar + BUILD_SINGLE_ARCHIVE_APP_TEMP_DIR);                           
                // A main class set on the model takes precedence over the first application
                // entity's main.
                if(KeyToolsDataModel.getMainClass() != null)
                    appSuperEntity.setMain(KeyToolsDataModel.getMainClass());
                else
                    appSuperEntity.setMain(((JavaEntity)appEntities.get(0)).getMain());

                ApplicationClientFile appJar = createAppJarFile(appSuperEntity);

                // Gather the auto-generated deployment descriptors and their
                // bindings and extensions and put them into the application
                // client .jar. Store the application client content into
                // the application deployment descriptor.
                updateDescriptors(appJar, appSuperEntity);

                addAppToEar(appJar, appSuperEntity);
            }

            if(!ejbEntities.isEmpty()){
                try{
                    // If the URL cannot be formed, the exception is ignored and baseURL keeps
                    // whatever value it held before.
                    baseURL = new File(currentDir + File.separatorChar + BUILD_SINGLE_ARCHIVE_EJB_TEMP_DIR).toURL();
                }catch(MalformedURLException e){}
                    // Create the EJB .jar file.
                 JavaEntity ejbSuperEntity = new BeanEntity(KeyToolsDataModel.getRootModule() + "_EJB",model);                
                 ejbSuperEntity.setProjectName(KeyToolsDataModel.getRootModule() + "_EJB");
                 ejbSuperEntity.setWorkingDirectory(currentDir + File.separatorChar + BUILD_SINGLE_ARCHIVE_EJB_TEMP_DIR);                           
                EJBJarFile EJBJar = createEJBJarFile(ejbSuperEntity);
    
                // Each EJB entity becomes its own session bean inside the single EJB jar.
                for(int i = 0; i < ejbEntities.size();i++){
                // Add a session bean with its bindings and extensions
                // to the EJB .jar for each EJB entity.
                    updateDescriptors(EJBJar, (JavaEntity)ejbEntities.get(i));
                }
                addEJBToEar(EJBJar, ejbSuperEntity);
            }

            // Now save the application archive
            try
            {
                // A save failure below is reported to the status monitor and returned as a
                // failure status. A reopen failure (the EAR is saved) is only reported.
                appArchive.setExtensions(ae);
                appArchive.save();

                JavaEntity je = model.getJavaEntity();

                Status generated = new SimpleStatus("id?",
                    Messages.getFormattedString(
                    "ClientBuildArchiveTask.archive_generated",
                    new Object[]{je.getEarFileName()}),1);
                
                sm.reportStatus(generated);
            }
            catch(SaveFailureException e)
            {
                Status saveFailure = new SimpleStatus("id?",
                    Messages.getString("ClientBuildArchiveTask.save_failure_exception")+e.getMessage(),4);
                
                sm.reportStatus(saveFailure);
                return saveFailure;
            }
            catch(ReopenException e)
            {
                Status reopenFailure = new SimpleStatus("id?",
                    Messages.getString("ClientBuildArchiveTask.reopen_exception")+e.getMessage(),4);
                
                sm.reportStatus(reopenFailure);
            }
        }
        catch(WSDKException e)
        {
            // This returns a failure status from execute. It covers
            // WSDKExceptions thrown inside this try, including those from archive creation.
            return new SimpleStatus("id?",e.getMessage(),4);
        }
        finally
        {
            if (appArchive != null)
                appArchive.close();
        }

        // This is reached only after the archive has been saved (a reopen failure included).
        return new SimpleStatus("id?",null,0);
    }
    

    private void mergeServlets(Vector servletEntities) {

        if(servletEntities.isEmpty())
            return;        
        
        int servletEntitiesSize = servletEntities.size();
        
        // Copy every directory except client-side from each servlet
        // entity's working directory into the temp directory.
        
        // Set up the links to XML and XMI files for merging XML and XMI
        // later.
        String[] webservicesXMLs = new String[servletEntitiesSize];
        // The arrays run parallel, indexed by entity position, so the merged documents follow the
        // entities' order.
        String[] ibm_webservices_bndXMIs = new String[servletEntitiesSize];
        String[] ibm_webservices_extXMIs = new String[servletEntitiesSize];
        String[] wsdlFiles = new String[servletEntitiesSize];
        // to be moved to WEB-INF from META-INF for a war file
        String wsdlDestDir = currentDir + File.separatorChar + BUILD_SINGLE_ARCHIVE_TEMP_DIR + File.separatorChar + "WEB-INF" + File.separatorChar + "wsdl";
        String destDir = currentDir + File.separatorChar + BUILD_SINGLE_ARCHIVE_TEMP_DIR;

        // Each entity's WSDL output is moved into the WAR's WEB-INF/wsdl before copying, so later
        // steps see the new location.
        for (int i=0;i<servletEntities.size();i++){
            JavaEntity je = (JavaEntity)servletEntities.get(i);

            webservicesXMLs[i] = je.getWebservicesXML();
            ibm_webservices_bndXMIs[i] = je.getIBM_webservices_bndXMI();
            ibm_webservices_extXMIs[i] = je.getIBM_webservices_extXMI();
            // replaceFirst changes only the first "META-INF" anywhere in the path. For example,
            // ".../p/META-INF/wsdl/Foo.wsdl" becomes ".../p/WEB-INF/wsdl/Foo.wsdl".
            wsdlFiles[i] = je.getWSDL().getOutput().replaceFirst("META-INF", "WEB-INF");
            // The substring starts at the last separator and so keeps it. The new output is then
            // "<currentDir>/__WSDK__ctemp__/WEB-INF/wsdl/Foo.wsdl". A path with no separatorChar
            // gives lastIndexOf -1, and substring(-1) throws. Entities whose WSDL files share a
            // name point at the same destination.
            je.getWSDL().setOutput(wsdlDestDir + wsdlFiles[i].substring(wsdlFiles[i].lastIndexOf(File.separatorChar)));

            // copy the entity's directories
            String[] subs  = new File(je.getWorkingDirectory()).list();

            for(int j=0;j<subs.length;j++)
            {
                File current = new File(je.getWorkingDirectory() + File.separatorChar + subs[j]);
                 // We don't want to copy the client side wsdl files just the server side.
                 if(!current.getName().equals("client-side") && current.isDirectory()){
                     try{
                        ConsoleUtil.copyDirectory(current.getAbsolutePath(),destDir);
                    } catch(java.io.FileNotFoundException e){
                        throw new WSDKException(Messages.getString("ClientOrganiseProjectDirTask.file_not_found")+e);
                    } catch(java.io.IOException e){
                        throw new WSDKException(Messages.getString("ClientOrganiseProjectDirTask.copy_error")+e);
                    }
                 }
            }
        }

        // merge servlet WebService XML Files. 
        XMLEditor.mergeDocuments(webservicesXMLs, "service-ref",currentDir + File.separatorChar + BUILD_SINGLE_ARCHIVE_TEMP_DIR + "/WEB-INF/webservicesclient.xml");
        // merge servlet WebService XMI Files
        XMLEditor.mergeDocuments(ibm_webservices_bndXMIs,"serviceRefs",currentDir + File.separatorChar + BUILD_SINGLE_ARCHIVE_TEMP_DIR + "/WEB-INF/ibm-webservicesclient-bnd.xmi");
        XMLEditor.mergeDocuments(ibm_webservices_extXMIs,"serviceRefs",currentDir + File.separatorChar + BUILD_SINGLE_ARCHIVE_TEMP_DIR + "/WEB-INF/ibm-webservicesclient-ext.xmi");
    }

    private void mergeApps(Vector appEntities) {
        if(appEntities.isEmpty())
            return;        
        
        int appEntitiesSize = appEntities.size();
        
        // Copy every directory except client-side from each client app
        // entity's working directory into the temp directory.
        
        // Set up the links to XML and XMI files for merging XML and XMI
        // later.
        String[] webservicesXMLs = new String[appEntitiesSize];
        String[] ibm_webservices_bndXMIs = new String[appEntitiesSize];
        String[] ibm_webservices_extXMIs = new String[appEntitiesSize];
        String[] wsdlFiles = new String[appEntitiesSize];
        // WSDL files go to META-INF/wsdl for an application client
        String wsdlDestDir = currentDir + File.separatorChar + BUILD_SINGLE_ARCHIVE_APP_TEMP_DIR + File.separatorChar + "META-INF" + File.separatorChar + "wsdl";
        String destDir = currentDir + File.separatorChar + BUILD_SINGLE_ARCHIVE_APP_TEMP_DIR;

        for (int i=0;i<appEntities.size();i++){
            JavaEntity je = (JavaEntity)appEntities.get(i);
            webservicesXMLs[i] = je.getWebservicesXML();
            ibm_webservices_bndXMIs[i] = je.getIBM_webservices_bndXMI();
            ibm_webservices_extXMIs[i] = je.getIBM_webservices_extXMI();
            // Application clients keep WSDL under META-INF, so the path is not rewritten here,
            // unlike in the WAR case.
            wsdlFiles[i] = je.getWSDL().getOutput();
            je.getWSDL().setOutput(wsdlDestDir + wsdlFiles[i].substring(wsdlFiles[i].lastIndexOf(File.separatorChar)));

            // copy the entity's directories
            String[] subs  = new File(je.getWorkingDirectory()).list();

            for(int j=0;j<subs.length;j++)
            {
                File current = new File(je.getWorkingDirectory() + File.separatorChar + subs[j]);
                 // We don't want to copy the client side wsdl files just the server side.
                 if(!current.getName().equals("client-side") && current.isDirectory()){
                     try{
                        ConsoleUtil.copyDirectory(current.getAbsolutePath(),destDir);
                    } catch(java.io.FileNotFoundException e){
                        throw new WSDKException(Messages.getString("ClientOrganiseProjectDirTask.file_not_found")+e);
                    } catch(java.io.IOException e){
                        throw new WSDKException(Messages.getString("ClientOrganiseProjectDirTask.copy_error")+e);
                    }
                 }
            }
        }

        // merge client app WebService XML Files. 
        XMLEditor.mergeDocuments(webservicesXMLs, "service-ref",currentDir + File.separatorChar + BUILD_SINGLE_ARCHIVE_APP_TEMP_DIR + "/META-INF/webservicesclient.xml");
        // merge client app WebService XMI Files
        XMLEditor.mergeDocuments(ibm_webservices_bndXMIs,"serviceRefs",currentDir + File.separatorChar + BUILD_SINGLE_ARCHIVE_APP_TEMP_DIR + "/META-INF/ibm-webservicesclient-bnd.xmi");
        XMLEditor.mergeDocuments(ibm_webservices_extXMIs,"serviceRefs",currentDir + File.separatorChar + BUILD_SINGLE_ARCHIVE_APP_TEMP_DIR + "/META-INF/ibm-webservicesclient-ext.xmi");
    }

    private void mergeEJBs(Vector ejbEntities) {

        if(ejbEntities.isEmpty())
            return;        
        
        int ejbEntitiesSize = ejbEntities.size();
        
        // Copy every directory except client-side from each EJB
        // entity's working directory into the temp directory.
        
        // Set up the links to XML and XMI files for merging XML and XMI
        // later.
        String[] webservicesXMLs = new String[ejbEntitiesSize];
        String[] ibm_webservices_bndXMIs = new String[ejbEntitiesSize];
        String[] ibm_webservices_extXMIs = new String[ejbEntitiesSize];
        String[] wsdlFiles = new String[ejbEntitiesSize];
        // WSDL files go to META-INF/wsdl for an EJB file
        String wsdlDestDir = currentDir + File.separatorChar + BUILD_SINGLE_ARCHIVE_EJB_TEMP_DIR + File.separatorChar + "META-INF" + File.separatorChar + "wsdl";
        String destDir = currentDir + File.separatorChar + BUILD_SINGLE_ARCHIVE_EJB_TEMP_DIR;

        for (int i=0;i<ejbEntities.size();i++){
            JavaEntity je = (JavaEntity)ejbEntities.get(i);

            webservicesXMLs[i] = je.getWebservicesXML();
            ibm_webservices_bndXMIs[i] = je.getIBM_webservices_bndXMI();
            ibm_webservices_extXMIs[i] = je.getIBM_webservices_extXMI();
            // As for application clients, the WSDL stays under META-INF. Only the directory
            // changes, to the EJB temp directory.
            wsdlFiles[i] = je.getWSDL().getOutput();
            je.getWSDL().setOutput(wsdlDestDir + wsdlFiles[i].substring(wsdlFiles[i].lastIndexOf(File.separatorChar)));

            // copy the entity's directories
            String[] subs  = new File(je.getWorkingDirectory()).list();

            for(int j=0;j<subs.length;j++)
            {
                File current = new File(je.getWorkingDirectory() + File.separatorChar + subs[j]);
                 // We don't want to copy the client side wsdl files just the server side.
                 if(!current.getName().equals("client-side") && current.isDirectory()){
                     try{
                        ConsoleUtil.copyDirectory(current.getAbsolutePath(),destDir);
                    } catch(java.io.FileNotFoundException e){
                        throw new WSDKException(Messages.getString("ClientOrganiseProjectDirTask.file_not_found")+e);
                    } catch(java.io.IOException e){
                        throw new WSDKException(Messages.getString("ClientOrganiseProjectDirTask.copy_error")+e);
                    }
                 }
            }
        }

        // merge EJB WebService XML Files. 
        XMLEditor.mergeDocuments(webservicesXMLs, "component-scoped-refs",currentDir + File.separatorChar + BUILD_SINGLE_ARCHIVE_EJB_TEMP_DIR + "/META-INF/webservicesclient.xml");
        // merge EJB WebService XMI Files
        XMLEditor.mergeDocuments(ibm_webservices_bndXMIs,"serviceRefs",currentDir + File.separatorChar + BUILD_SINGLE_ARCHIVE_EJB_TEMP_DIR + "/META-INF/ibm-webservicesclient-bnd.xmi");
        XMLEditor.mergeDocuments(ibm_webservices_extXMIs,"serviceRefs",currentDir + File.separatorChar + BUILD_SINGLE_ARCHIVE_EJB_TEMP_DIR + "/META-INF/ibm-webservicesclient-ext.xmi");
    }

    /**
     * Add a session bean for the given entity, with its bindings and
     * extensions, to the EJB jar.
     * 
     * @param ejbJar
     *            The EJB jar file to update.
     * @param je
     *            The JavaEntity describing the bean to add.
     */
    protected void updateDescriptors(EJBJarFile ejbJar, JavaEntity je){

        String main = je.getMain();

        String ejb = main + "EJB";
        String home = main + "Home";
        String remote = main + "Interface";
        // Derived names for main "com.x.Foo" are: bean class "com.x.FooEJB", home "com.x.FooHome",
        // remote "com.x.FooInterface", bean name "FooEJB". A main with no dot gives lastIndexOf -1
        // and start index 0, so the whole name is kept.
        String EJBName = main.substring(main.lastIndexOf('.')+1) + "EJB";

        // Update the deployment descriptor.

        EJBJar ej = ejbJar.getDeploymentDescriptor();

        EJBComponent ec = createEJBComponent();

        Session sb = (Session)ec.getDeploymentDescriptor();

        sb.setName(EJBName);
        sb.setTransactionType(TransactionType.get(1));
        sb.setSessionType(SessionType.get(1));
        sb.setHomeInterfaceName(home);
        sb.setRemoteInterfaceName(remote);
        sb.setEjbClassName(ejb);

        // This attaches the new session bean to the jar's deployment descriptor. One bean is added
        // for each call.
        sb.setEjbJar(ej);

        EJBJarBinding jarBind = EJBBindingsHelper.getEJBJarBinding(ej);
        EnterpriseBeanBinding enBind = ec.getBindings();
        enBind.setModuleBinding(jarBind);
        // Dots in the home name become slashes under "ejb/". For example, "com.x.FooHome" gives
        // "ejb/com/x/FooHome".
        String jndiName = new StringBuffer("ejb/").append(home.replace(new String(".").charAt(0),new String("/").charAt(0))).toString();
        enBind.setJndiName(jndiName);

        EJBJarExtension jarExt = EjbExtensionsHelper.getEJBJarExtension(ej);
        EnterpriseBeanExtension enExt = ec.getExtensions();
        enExt.setEjbJarExtension(jarExt);
    }
    
    /**
     * Create the web archive holding all servlet entities from the temp
     * directory.
     * 
     * @param webArchiveName
     *            The name of the web archive.
     *
     * @return
     *            The created WAR file.
     */
    private WARFile createWARFile(String webArchiveName)
    {
        // The archive file is created in currentDir, beside the temp directories, and not inside
        // them.
        WARFile warFile = caFactory.createWARFileInitialized(currentDir + rm.getSeparatorChar() + rm.getSeparatorChar() + webArchiveName);
        
        try{
            ReadOnlyDirectory projectDirectory = caFactory.openReadOnlyDirectory(currentDir + rm.getSeparatorChar() + BUILD_SINGLE_ARCHIVE_TEMP_DIR);
            // The whole temp directory is copied in first. The removals below then strip what does
            // not belong in a WAR.
            warFile.addCopy(projectDirectory);                        

            // Both spellings of the prefix are passed so that either case is removed.
            removeFilesByPrefixFromWar(warFile,"meta-inf");
            removeFilesByPrefixFromWar(warFile,"META-INF");
            removeFilesByPrefixFromWar(warFile,"buildclient");
            
            //Remove unwanted files
            EList allFiles = warFile.getFiles();
            if(allFiles!=null){
                // Matches are collected first and removed afterwards so that allFiles is not
                // changed while it is being indexed. The suffix test is case-insensitive because
                // of toLowerCase.
                Vector condemned = new Vector();
                for(int i=0;i<allFiles.size();i++){
                    com.ibm.etools.commonarchive.File f = (com.ibm.etools.commonarchive.File)allFiles.get(i);
                    String fName = f.getName().toLowerCase();
                    if(fName.endsWith(".ear")||fName.endsWith(".java")||fName.endsWith(".war")||fName.endsWith(".ear.backup")){
                        condemned.add(f);
                    }
                }
                for(int i=0;i<condemned.size();i++){
                    warFile.remove((com.ibm.etools.commonarchive.File)condemned.get(i));
                }
            }
            
            // Every servlet is added to the same WebApp. The display name and the bindings and
            // extensions are set again on each pass, so the last entity's project name is the one
            // that remains.
            for(int i=0;i<servletEntities.size();i++){
                JavaEntity je = (JavaEntity)servletEntities.get(i);

                String fullName = je.getMain();
                // For example, main "com.x.Foo" gives servlet name "com_x_Foo".
                String linkName =fullName.replace(new String(".").charAt(0),new String("_").charAt(0));
                String warDisplayName =je.getProjectName();
                String servletDisplayName =je.getProjectName();
                // The pattern is the project name, a slash, and the simple class name. For
                // example, project "Proj" with main "com.x.Foo" gives "Proj/Foo".
                String urlPattern = je.getProjectName() + "/" + je.getMain().substring(je.getMain().lastIndexOf(".")+1,je.getMain().length());

                WebApp webApp = warFile.getDeploymentDescriptor();
                webApp.setDisplayName( warDisplayName );

                // Generate the servlet definition into web.xml.

                Servlet servlet = waFactory.createServlet();
                servlet.setDisplayName( servletDisplayName );
                servlet.setServletName( linkName );
                servlet.setWebApp( webApp );
                servlet.setLoadOnStartup( new Integer(1) );

                // We set the webtype property of the new servlet.

                ServletType st = waFactory.createServletType();
                st.setClassName( fullName );

                servlet.setWebType( st );

                // Generate a mapping for the servlet.

                ServletMapping sm = waFactory.createServletMapping();
                // From here to the end of the loop body, sm names this servlet mapping and hides
                // the status monitor field. The catch block below is outside the loop, so it still
                // reports through the field.
                sm.setUrlPattern( urlPattern );
                sm.setWebApp( webApp );
                sm.setServlet( servlet );

                // This will get all of the bindings for servlet.getWebApp(),
                // creating, if necessary.

                WebAppBinding wab = WebAppBindingsHelper.getWebAppBinding( servlet.getWebApp() );
                // This helper is documented above to create the bindings if none exist, so wab is
                // expected to be non-null here.
                wab.setVirtualHostName( "default_host" );

                // Add the WebAppBinding to the WAR file.

                warFile.setBindings( wab );

                // The extensions set for the WAR file.

                WebAppExtension wae = WebAppExtensionsHelper.getWebAppExtension( servlet.getWebApp() );
                wae.setReloadInterval( 3 );
                wae.setReloadingEnabled( true );
                wae.setFileServingEnabled( true );
                wae.setDirectoryBrowsingEnabled( false );
                wae.setServeServletsByClassnameEnabled( false );
                wae.setPreCompileJSPs(  false );
                wae.setAutoRequestEncoding( false );
                wae.setAutoResponseEncoding( false );
                wae.setDefaultErrorPage(null);
                wae.setAdditionalClassPath(null);

                ServletExtension servExt = wae.getServletExtension(servlet);
                LocalTransaction lt = new LocaltranFactoryImpl().createLocalTransaction();
                servExt.setLocalTransaction(lt);
                lt.setUnresolvedAction(LocalTransactionUnresolvedActionKind.get(0));

                // Add the WebAppExtension to the WAR file.
                wae.defaultDirtied(wae.getServletExtension(servlet));
                warFile.setExtensions( wae );
            }

        } catch(Exception e) {
            // Any failure while filling the archive is reported and then thrown as a
            // WSDKException, so the partly built WARFile is not returned to the caller.
            Status exception = new SimpleStatus("id?",Messages.getString("ClientBuildArchiveTask.caught_exception")+e.getMessage(),4); 
            sm.reportStatus(exception);
            throw new WSDKException(Messages.getString("ClientBuildArchiveTask.caught_exception")+e.getMessage());
        }        
        return warFile;
    }

    /**
     * Copies the WSDL at the given URI into the project, using the given
     * credentials when both are set.
     */
    private void copyInput(String wsdl,String project,String user,String password)
    {

        try
        {
            // Credentials are used only when both the user and the password are non-null.
            // Otherwise the WSDL is fetched without them.
            if(user!=null&&password!=null){
                ConsoleUtil.uriCopy(wsdl,project,user,password);
            }
            else{
                ConsoleUtil.uriCopy(wsdl,project);
            }
        }
        catch(java.net.MalformedURLException e)
        {
            // Each failure is rethrown as a WSDKException carrying the WSDL location, and the
            // original exception's message is dropped.
            throw new WSDKException(Messages.getFormattedString("InstantiateModelTask.invalid_url",new Object[]{wsdl}));
        }
        catch(javax.net.ssl.SSLHandshakeException e)
        {
            throw new WSDKException(Messages.getFormattedString("InstantiateModelTask.unknown_cert",new Object[]{wsdl}));
        }
        catch(java.io.IOException e)
        {
            throw new WSDKException(Messages.getFormattedString("InstantiateModelTask.wsdl_not_found",new Object[]{wsdl}));
        }
        catch(java.security.GeneralSecurityException e)
        {
            throw new WSDKException(Messages.getFormattedString("InstantiateModelTask.security_error",new Object[]{wsdl}));
        }
        catch(com.ibm.wsdk.buildtools.XMLParserException e)
        {
            throw new WSDKException(Messages.getFormattedString("InstantiateModelTask.invalid_wsdl_content",new Object[]{wsdl}));
        }
    }
}
