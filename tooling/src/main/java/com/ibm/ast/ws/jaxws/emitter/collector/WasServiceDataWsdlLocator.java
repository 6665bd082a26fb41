/*
 * Resolves a URL or path for a service's WSDL from the ServiceData given at construction, trying
 * three sources in order and stopping at the first that yields a result. First comes
 * JwsWsdlLocator, then the declared wsdlLocation resolved against the project's web content root
 * folders, and last a WSDL generated by wsgen into a temporary directory. Generation runs once
 * with addExtension false and, if that yields no .wsdl file, again with it true. Any Throwable
 * during resolution makes getWsdlURL return null; it is logged only in trace mode.
 */
package com.ibm.ast.ws.jaxws.emitter.collector;

import com.ibm.ast.ws.jaxws.deployer.ProjectPathResolver;
import com.ibm.ast.ws.jaxws.emitter.command.WsGenCommand;
import com.ibm.ast.ws.jaxws.emitter.plugin.JaxWSEmitterPlugin;
import com.ibm.ast.ws.jaxws.emitter.util.PlatformUtil;
import com.ibm.ast.ws.jaxws.emitter.util.StatusUtils;
import com.ibm.ast.ws.jaxws.emitter.util.ToolsSettings;

import java.io.File;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.wst.command.internal.env.eclipse.EnvironmentManager;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.environment.IEnvironment;
import org.eclipse.wst.ws.internal.util.UniversalPathTransformer;

/**
 * Find the location of a service's WSDL. 
 */
public class WasServiceDataWsdlLocator
{
	/**
	 * Set only by the constructor and read by every lookup step, so all three steps describe the
	 * same service.
	 */
	private ServiceData serviceData = null;
	
	public WasServiceDataWsdlLocator(ServiceData serviceData)
	{
		this.serviceData = serviceData;
	}
	
	public String getWsdlURL()
	{
		try
		{
            /*
             * First check against the project's WSDL.
             */
            JwsWsdlLocator jws = new JwsWsdlLocator();
            // A non-null result here wins over the declared location and over generation.
            String wsdlURL = jws.getWsdlURL(this.serviceData, null);
            if (wsdlURL != null) {
                return wsdlURL;
            }
            /**
             * If the wsdlLocation is defined and the file exists, return its path as the wsdl URL
             */
            String wsdlLocation = this.serviceData.getWsdlLocation();
            // A null or empty wsdlLocation skips the file lookup, so the code goes straight to
            // generation.
            if (wsdlLocation != null && wsdlLocation.length() > 0) {
                IFile file = getWsdlFile();
                if (file != null) {
                    // Returns the file's workspace full path run through UniversalPathTransformer,
                    // whereas the generation step returns a file: URL.
                    return UniversalPathTransformer.toPlatformPath(file.getFullPath().toString());
                }
            }
            /*
             * If no WSDL can be found based on the above two rules, then generate a new
             * wsdl file.
             */
            wsdlURL = genWSDL();
            return wsdlURL;
		}
		catch (Throwable t)
		{
			// Failures in any step, including a missing component or a failed wsgen run, end here
			// as a null result.
			if (ToolsSettings.isTraceMode()) {
				JaxWSEmitterPlugin.getInstance().getLog().log(StatusUtils.errorStatus(t));
			}
			return null;
		}
	}
	
	IFile getWsdlFile()
	{
		IVirtualComponent component = ComponentCore.createComponent(this.serviceData.getProject());
		// A component's root folder can map to several underlying folders, and each is searched in
		// array order.
		IContainer[] webContentRoots = component.getRootFolder().getUnderlyingFolders();
		IFile wsdlFile = null;
		Path path = new Path(this.serviceData.getWsdlLocation());
		for (IContainer ic : webContentRoots) {
			wsdlFile = ic.getFile(path);
			// The first root holding an existing file at the relative path decides the result, and
			// later roots are not consulted.
			if (wsdlFile != null && wsdlFile.exists()) {
				if(IFile.class.isAssignableFrom(wsdlFile.getClass())) {
					return wsdlFile;
				}
				else {
					return null;
				}
			}
		}
		return null;
	}
	
	private String genWSDL(boolean addExtension)
	{
		IEnvironment env = EnvironmentManager.getNewEnvironment();
		// Call wsgen to generate the wsdl in a temp directory
		IJavaProject javaProject = JavaCore.create(this.serviceData.getProject());
		ProjectPathResolver pathResolver = new ProjectPathResolver(javaProject);
		// The classpath must be initialised before it is read on the next line.
		pathResolver.initProjectClassPath();
		String projectClasspath = pathResolver.getProjectClasspath();
		// Each call makes its own temp directory, so the scan below sees only files from this
		// wsgen run.
		File outputDir = PlatformUtil.createTempDir(this.serviceData.getProject());
		String outputPath = outputDir.getAbsolutePath();
		
		WsGenCommand wsgenCommand = new WsGenCommand();
		wsgenCommand.setEnvironment(env);
		wsgenCommand.setGenWSDL(new Boolean(true));
		wsgenCommand.setJavaBeanName(this.serviceData.getFullyQualifiedClassName());
		wsgenCommand.setDelegateBeanName(this.serviceData.getFullyQualifiedClassName());
		wsgenCommand.setOutputSrcLocation(outputPath);
		wsgenCommand.setProjectClasspath(projectClasspath);
		wsgenCommand.setProject(this.serviceData.getProject());
		wsgenCommand.setServiceNameImplBean(this.serviceData.getServiceName());
		wsgenCommand.setPortNameImplBean(this.serviceData.getPortName());
		wsgenCommand.setTnsImplBean(this.serviceData.getTargetNamespace());
		// Passed through from the caller; the no-argument genWSDL tries false and then true.
		wsgenCommand.setAddExtension(addExtension);
		wsgenCommand.execute(new NullProgressMonitor(), null);
		
		// A null here means wsgen left no .wsdl file directly in the output directory.
		File wsdlFile = getWSDLFile(outputDir);
		if(wsdlFile != null) {
			try {
				return wsdlFile.toURI().toURL().toString();
			}
			catch (Exception e) {
				if (ToolsSettings.isTraceMode()) {
					JaxWSEmitterPlugin.getInstance().getLog().log(StatusUtils.errorStatus(e));
				}
				return null;
			}
		}
		else {
			return null;
		}
	}
	
	private String genWSDL(){
		// For example, if the run with false leaves no .wsdl file, a second run with true writes
		// to a fresh temp directory and its result is returned, which may still be null.
		String wsdlUrl = genWSDL(false);
		if(wsdlUrl == null){
			wsdlUrl = genWSDL(true);
		}
		return wsdlUrl;
	}
		
    /*
     * Returns the first .wsdl file found directly in the given output directory, or null if there is none.
     */
    private File getWSDLFile(File outputDir){
    	File[] files = outputDir.listFiles(); 
    	for(int i=0; i<files.length; i++){
    		if(!files[i].isDirectory()){
    			// Only top-level entries are checked, and when several .wsdl files exist, the
    			// first in listFiles order is taken; that order is not specified.
    			if(files[i].getName().endsWith(".wsdl")){
    				return files[i];
    			}
    		}
    	}
    	return null;
    }
}
