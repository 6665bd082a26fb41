/*
 * Runs a console command that turns command-line arguments into a client project for a web
 * service, or packages that project into an EAR. main sets up a console environment, has
 * ClientInstantiateModelTask build the data model from the arguments, and stores the model,
 * environment, resource manager, status monitor and base URL in static fields. Only after that
 * does it call one of the two private methods, which read those fields. Without the -createear
 * flag, createWebService generates the client project and its scripts. With it, completeWebService
 * organises the project, builds the archive and can deploy it.
 */
package com.ibm.wsdk.tools.tasks.console;

import com.ibm.etools.environment.common.Environment;
import com.ibm.etools.environment.common.NullLog;
import com.ibm.etools.environment.common.SimpleStatus;
import com.ibm.etools.environment.common.Status;
import com.ibm.etools.environment.common.StatusMonitor;
import com.ibm.etools.environment.console.ConsoleEnvironment;
import com.ibm.etools.environment.console.ConsoleResourceManager;
import com.ibm.etools.environment.console.ConsoleStatusMonitor;
import com.ibm.etools.environment.resource.ResourceManager;
import com.ibm.etools.environment.resource.ResourceManagerFactory;
import com.ibm.etools.environment.resource.ResourceManagerFactoryImpl;
import com.ibm.wsdk.resources.Messages;
import com.ibm.wsdk.tools.datamodel.JavaEntity;
import com.ibm.wsdk.tools.datamodel.KeyToolsDataModel;
import com.ibm.wsdk.tools.env.WSDKProgressMonitor;
import com.ibm.wsdk.tools.tasks.ClientBuildArchiveCommand;
import com.ibm.wsdk.tools.tasks.ClientBuildSingleArchiveCommand;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;
import java.util.ResourceBundle;

 /**
 * This class outputs the client side Java bean proxies. It processes the arguments passed in and 
 * generates a Client Side Java Project directory structure in the appropriate location.
 */

public class WSDL2Client {
	public static final String NS_URI_WSDL = "http://schemas.xmlsoap.org/wsdl/";
	/**
	 * Name of the properties file written into the working directory. It holds the client type,
	 * the main class name and the WSDL path, when each is set.
	 */
	public static final String  CLIENT_PROPERTY_FILE = ".client";
	public static final String  CLIENT_TYPE = "client.type";
	public static final String  CLIENT_MAIN = "client.main";
	public static final String  WSDL_PATH = "wsdl.path";
	/**
	 * Name of a second properties file written into the working directory. It is written with no
	 * entries.
	 */
	public static final String  J2EE_PROPERTY_FILE = ".j2ee";
	
    /**
     * The datamodel that backs this builder.
     */
    private static KeyToolsDataModel dm;
    /**
     * The Environment associated with this command.
     */
    private static Environment environment;
    /**
     * The ResourceManager associated with this command.
     */
    private static ResourceManager rm;
    /**
     * The StatusMonitor associated with this command.
     */
    private static StatusMonitor sm;
    /**
     * The base URL associated with this command.
     */
    private static URL baseURL;
    /**
     * Main method that takes command line args for a "client" command and outputs the stub files.
     *
     * @param args - command line args
     */
    public static void main(String[] args) {
        try {
             environment = new ConsoleEnvironment(
                    ResourceBundle.getBundle("com.ibm.wsdk.resources.WSDKResources"),
                    new NullLog(),
                    new WSDKProgressMonitor(),
                    new ConsoleStatusMonitor(),
                    new ConsoleResourceManager());
            ResourceManagerFactory rmFactory = ResourceManagerFactoryImpl.getInstance();
            // Registers the console resource manager for the "file" scheme, so file resources
            // resolve through the same manager the environment uses.
            rmFactory.register("file", environment.getResourceManager());
            rm = environment.getResourceManager();
            sm = environment.getStatusMonitor();
            // The dm field has not been assigned yet at this point. The model this task returns
            // replaces it and is what every later step reads.
            ClientInstantiateModelTask inst = new ClientInstantiateModelTask(dm,args);
            ////////UPDATE THE DATAMODEL
            dm = inst.execute(environment);
            // A trailing separator is appended so the URL names a directory. For example, a
            // working directory "/w" gives "file:/w/". The archive command in completeWebService
            // receives this URL.
            baseURL = new File(dm.getJavaEntity().getWorkingDirectory() + environment.getResourceManager().getSeparatorChar()).
                        toURL();
            boolean createEar =false;
            // Only an exact match counts, but case is ignored. "-createEAR" matches, while
            // "-createear=yes" does not.
            for(int i=0; i<args.length; i++){
            	if(args[i].toLowerCase().equals("-createear")){
            		createEar=true;
            		break;
            	}
            }
            // The EAR path returns at once, so a single run either generates the project or
            // packages it, never both.
            if(createEar){
            	completeWebService();
            	return;
            }
            createWebService();
	     } catch (WSDKException e) {
             // A WSDKException thrown by any step, including a failed archive build in
             // completeWebService, ends up here with this severity.
             Status error = new SimpleStatus("id?", e.getMessage(),
                                             4);
             sm.reportStatus(error);
             //its a console program so we do need to hard exit
             if (environment instanceof ConsoleEnvironment) {
                 // The exit code 1 lets a calling script detect the failure.
                 System.exit(1);
             }
         } catch (MalformedURLException m){
        	// A malformed base URL is only reported. main then returns normally and nothing is
        	// generated.
        	Status warning =
                 new SimpleStatus("id?", m.getMessage(),
                                  2);
             environment.getStatusMonitor().reportStatus(warning);
         }
    }
 	/**
 	 * The order matters: bindings are generated first, then the bindings XML is edited, then the
 	 * optional main class and both build scripts are created. The property files are written and
 	 * the status messages report where everything went.
 	 */
 	private static void createWebService(){

        JavaEntity je = dm.getJavaEntity();
        // Passing true selects the client role, so the generated code goes under the project's
        // client-side directory.
        WSDL2JavaMasterTask client = new WSDL2JavaMasterTask(dm, environment, true);
        client.execute();
        EditWSBindingsXMLTask eb = new EditWSBindingsXMLTask(dm, true);
		eb.execute();
        // The main class is generated only when a main class name was given.
        if(je.getMain()!=null){
        	ClientCreateMainClassTask ms = new ClientCreateMainClassTask(dm);
        	ms.execute();
        }
        ClientCreateBuildScriptTask cs = new ClientCreateBuildScriptTask(dm);
        cs.execute();
        ClientCreateNewBuildScriptTask cns = new ClientCreateNewBuildScriptTask(dm);
        cns.execute();
		// The canonical path is used only for the messages. If resolving it fails, the raw working
		// directory string is shown instead.
		File workingDir = new File(je.getWorkingDirectory());
		String workingDirPath;
		try {
			workingDirPath = workingDir.getCanonicalPath();
		} catch (IOException e) {
			workingDirPath = je.getWorkingDirectory();
		}
		if(je.getMain()!=null){
			   Status s = new SimpleStatus("id?",  
					   		Messages.getFormattedString("WSDL2Client.project_created_1", new Object[] {workingDirPath}),
					   		1);
			   sm.reportStatus(s);
		}
		else{
			   Status s = new SimpleStatus("id?",  
			   		Messages.getFormattedString("WSDL2Client.project_created_2", new Object[] {workingDirPath}),
			   		1);
			   sm.reportStatus(s);
		}
		// display messages that iform user where created code is located
		if(je.getMain()!=null){
			// An "ejb" client produces two files. For example, main "Foo" gives FooEJB.java and
			// FooInterface.java. Any other client type gives Foo.java.
			if(!je.getClientType().toLowerCase().equals("ejb")){
			   String className = je.getMain()+".java";
			   Status classes = new SimpleStatus("id?", "\t" +className,
						   		1);
			   sm.reportStatus(classes);
			}
			else{
			   String className = je.getMain()+"EJB.java";
			   Status classes = new SimpleStatus("id?", "\t" + className,
				   		1);
			   sm.reportStatus(classes);
			   className = je.getMain()+"Interface.java";
			   classes = new SimpleStatus("id?", "\t" + className,
				   		1);
			   sm.reportStatus(classes);
			}
		}
		// Each value is added only when it is non-null, because Properties.setProperty rejects
		// null values.
		Properties props = new Properties();
	    if(je.getClientType()!=null){
	 	   props.setProperty(CLIENT_TYPE, je.getClientType());
	    }
	    if(je.getMain()!=null){
	 	   props.setProperty(CLIENT_MAIN, je.getMain());
	    }
	    if(je.getWSDL().getOutput()!=null){
	 	   props.setProperty(WSDL_PATH, je.getWSDL().getOutput());
	    }
     try {
 		// A write failure is printed but does not stop the run.
 		PropertiesUtil.writeProperty(props,
             je.getWorkingDirectory() + File.separatorChar + CLIENT_PROPERTY_FILE);
    } catch (IOException e) {
 	   System.out.println("failed writing... "+je.getWorkingDirectory()
 			   + File.separatorChar + CLIENT_PROPERTY_FILE);
    }
    try {
   		// An empty Properties is passed, so the file is given no entries.
   		Properties props2 = new Properties();
   		PropertiesUtil.writeProperty(props2,
           je.getWorkingDirectory() + File.separatorChar + J2EE_PROPERTY_FILE);
    }catch(IOException ioe){
    	System.out.println("failed writing... "+je.getWorkingDirectory() 
    			+ File.separatorChar + J2EE_PROPERTY_FILE);
    }
    // The check ignores case. For example, "Windows 10" gives ".bat" and "Linux" gives ".sh".
    String osname = System.getProperty("os.name");
    String extension =
        (osname.toLowerCase().
        indexOf("windows") != -1) ?
        ".bat" : ".sh";
    File projDir = new File(je.getWorkingDirectory() + rm.getSeparatorChar() + 
   		 je.getProjectName());
    String compileScriptPath = null;
	try {
		// With working directory /w and project P, this gives /w/P/client-side/buildclient.sh.
		compileScriptPath = projDir.getCanonicalPath() + rm.getSeparatorChar() + 
					"client-side" + rm.getSeparatorChar() + 
		  "buildclient"+ extension;
	} catch (IOException e) {
		compileScriptPath = je.getWorkingDirectory() + rm.getSeparatorChar() + 
				 "client-side" + rm.getSeparatorChar() + 
				 "buildclient"+ extension;
	}
	// Only a "j2se" client, in any case, gets a run script path in its message. A null client type
	// falls to the compile-only message.
	if(je.getClientType()!=null && je.getClientType().toLowerCase().equals("j2se")){
	    String runScriptPath = null;
		try {
			runScriptPath = projDir.getCanonicalPath() + rm.getSeparatorChar() + 
				"client-side" + rm.getSeparatorChar() + 
			  "runclient"+ extension;

		} catch (IOException e) {
			runScriptPath = je.getWorkingDirectory() + rm.getSeparatorChar() + 
			"client-side" + rm.getSeparatorChar() + 
			  "runclient"+ extension;

		}
	    Status projectCreated = new SimpleStatus("id?", Messages.getFormattedString(
	    		"WSDL2Client.project_created_4",new Object[]
	    		{compileScriptPath, runScriptPath}),
		    		1);
		    sm.reportStatus(projectCreated);
	}
	else{
	    Status projectCreated = new SimpleStatus("id?", Messages.getFormattedString(
	    			"WSDL2Client.project_created_3",new Object[]{compileScriptPath}),
		    1);
		    sm.reportStatus(projectCreated);
	}
 }
 /**
  * Organises the project directory, edits the compile script, then builds the archive. It stops
  * with a WSDKException if the build fails, and finally either deploys the EAR or reports that it
  * is ready.
  */
 private static void completeWebService(){
     ClientOrganiseProjectDirTask ot = new ClientOrganiseProjectDirTask(dm);
     ot.execute();
     ClientEditCompileScriptTask ect = new ClientEditCompileScriptTask(dm);
     ect.execute();
     ClientBuildArchiveCommand bt=null;
     //check for empty ModuleEntity to determine build type
     if(KeyToolsDataModel.getRootModule()==null){
         bt = new ClientBuildArchiveCommand(dm, baseURL);
     }
     else{
           // The single-archive command is assigned to a ClientBuildArchiveCommand variable, so it
           // is a subclass, and the same execute call serves both cases.
           bt = new ClientBuildSingleArchiveCommand(dm, baseURL);
     }
     Status st = bt.execute(environment);
     // Throwing here hands the failure to main's handler, which reports it and exits with code 1.
     if(st.getSeverity()==4){
    	 throw new WSDKException(st.getMessage());
     }
	 JavaEntity je = dm.getJavaEntity();
     // The canonical path is used only in the messages. If resolving it fails, the raw path string
     // is used instead.
     File earFile = new File(je.getEarFileName().getFile());
     String earFileName = null;
     try {
		earFileName = earFile.getCanonicalPath();
	 } catch (IOException e) {
		earFileName = je.getEarFileName().getFile();
	 }
     // The flag is a string compared to "true" without regard to case. When deployment is
     // requested, the result of DeployEarTask chooses between the "deployed" and "updated"
     // messages.
     if(je.getDeployFlag().toLowerCase().equals("true")){
    	 DeployEarTask dt = new DeployEarTask(dm);
    	 boolean deployed = dt.execute();
    	  if(deployed){
    	       Status deployedStatus = new SimpleStatus("id?", Messages.getFormattedString("WSDL2Client.deployed",
    	     		  new Object[] { earFileName }), 1);
    	       sm.reportStatus(deployedStatus);
    	   }
    	  else {
    	      Status updated = new SimpleStatus("id?", Messages.getFormattedString("WSDL2Client.updated", 
    	    		  new Object[] {earFileName}), 
    	    		   1);
    	       sm.reportStatus(updated);
    	   }
    }
   	else{
          Status ready = new SimpleStatus("id?", Messages.getFormattedString("WSDL2Client.ready", 
        		  new Object[] {earFileName}),
        		  1);
          sm.reportStatus(ready);
    }
 }
}
