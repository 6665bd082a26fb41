package com.ibm.wsdk.tools.tasks.console;

import com.ibm.etools.environment.common.Environment;
import com.ibm.etools.environment.common.Status;
import com.ibm.ws.webservices.tools.wsad.WSDL2Java;
import com.ibm.wsdk.resources.Messages;
import com.ibm.wsdk.tools.datamodel.BeanEntity;
import com.ibm.wsdk.tools.datamodel.EJBEntity;
import com.ibm.wsdk.tools.datamodel.JavaEntity;
import com.ibm.wsdk.tools.datamodel.KeyToolsDataModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * Task that calls WSDL2Java.
 * 
 * We create a WSDL2Java component and initialize it with data from the 
 * data model's Java entity. The component is then executed for the
 * server role or, when requested, for the client role.
 */
public class WSDL2JavaMasterTask extends BeanEmitterTask {
	/**
	 * The type of server side bean to output code for -  "ejb"/"web"
	 */
	private String serverSideType;
	/**
	 * Whether or not we are generating  client-side bindings
	 */
	private boolean  createClientSide;
    /**
     * Reference to the current Environment being used.
     */
    private Environment env;

    /**
     * Constructor for the Task.
     * @param model the data model used in this task.
     */
    public WSDL2JavaMasterTask(KeyToolsDataModel model, Environment env, boolean client) {
        super(model);
        this.createClientSide = client;
        // getException returns null until run or checkExceptions records a failure.
        wsdkException=null;
        this.env = env;
	}

    /**
     * Return the command to execute.
     *
     * @return The command to execute.
     */
	String getCommand() {
	
		return "com.ibm.ws.webservices.tools.WSDL2Java";
	}

	/**
	 * Configure and run WSDL2Java for the server role, or generate the
	 * client role when client-side bindings were requested.
	 */
	public void run() {
		JavaEntity javaEntity = model.getJavaEntity();
		// Only an EJBEntity gives the "ejb" container; every other entity gives "web". This value
		// is used only in the server role.
		if(javaEntity instanceof EJBEntity){
		      serverSideType = "ejb";	
			}
		else{
			   serverSideType = "web";
		}
		String workingDirectory = javaEntity.getWorkingDirectory();
		WSDL2Java wsdl2java = new WSDL2Java();
        wsdl2java.setTimeout(-1);

    	if (!createClientSide) {
        wsdl2java.setRole("server");
        wsdl2java.setGenJava("ifNotExists");
        File f = new File(workingDirectory);
        if (model.getJavaEntity() instanceof BeanEntity) {
        	// Bean entities write straight into the project directory; others write to a
        	// subdirectory, e.g. /w with project p gives /w/p/wsdl2java_output.
        	wsdl2java.setOutput((f.getAbsolutePath())+File.separator+javaEntity.getProjectName());
			}
        else {
        	wsdl2java.setOutput((f.getAbsolutePath())+File.separator+javaEntity.getProjectName()+File.separator+"wsdl2java_output");	
		}
        wsdl2java.setContainer(serverSideType);
        	
        if (model.getJavaEntity().getNSToPkgMappings() != null) {
            String[] mappings = model.getJavaEntity().getNSToPkgMappings();
            // Each entry is "namespace=package", split at the first '=', e.g. "urn:a=com.x" maps
            // urn:a to com.x. Entries without '=' are skipped.
            for (int i=0; i<mappings.length; i++) {
            	int equalPos = mappings[i].indexOf("=");
            	if (equalPos != -1) {
            		String namespace = mappings[i].substring(0,equalPos);
            		String mapping = mappings[i].substring(equalPos+1);
            		wsdl2java.setMapping(namespace, mapping);
            	}
            }
        }
        if (model.getJavaEntity().getPkgToNSMappings() != null) {
            String[] mappings = model.getJavaEntity().getPkgToNSMappings();
            // These entries run the other way, "package=namespace", so the halves are swapped
            // because setMapping takes the namespace first. They are applied after the
            // namespace-to-package entries, and only in the server role.
            for (int i=0; i<mappings.length; i++) {
            	int equalPos = mappings[i].indexOf("=");
            	if (equalPos != -1) {
            		String pkg = mappings[i].substring(0,equalPos);
            		String namespace = mappings[i].substring(equalPos+1);
            		wsdl2java.setMapping(namespace, pkg);
            	}
            }
        }
        	
        if (model.getJavaEntity().getNSToPkgFile() != null) {
            wsdl2java.setFileNStoPkg(model.getJavaEntity().getNSToPkgFile());
        }
        	
        if (javaEntity.getAllFlag())  {
        	wsdl2java.setAll(true);
		}
        	
        if(javaEntity.getGenResolver()!=null){	 
        	// Only the exact string "true" enables the resolver; unlike the verbose flag, case
        	// matters here.
        	if(javaEntity.getGenResolver().equals("true")){
        		wsdl2java.setGenerateResolver(true);
        	}
        }

        if (javaEntity.getUser()!=null) {
        	wsdl2java.setUser(javaEntity.getUser());
		}
		
        if (javaEntity.getPassword()!=null) {
        	wsdl2java.setPassword(javaEntity.getPassword());
		}
        if (javaEntity.getNoWrappedOperations()!=null) {
        	wsdl2java.setNoWrappedOperations(javaEntity.getNoWrappedOperations());
		}

        wsdl2java.setUrl(model.getJavaEntity().getWSDL().getOutput());
        	
        // The verbose flag must be non-null.
        if (model.getJavaEntity().getVerboseFlag().toLowerCase().equals("true")) {
            	Messages.println(Messages.getString("WSDL2JavaMasterTask.generating_server"));
            	wsdl2java.setVerbose(true);
        }
        wsdl2java.setCompat("510");
        //execute the bean emitter command
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
		// WSDL2Java runs with its own class loader as the context loader. The finally block
		// restores the caller's loader even when execute throws.
		Thread.currentThread().setContextClassLoader(wsdl2java.getClass().getClassLoader());
		Status emitterStatus = null;		
		try {
			emitterStatus = wsdl2java.execute(env);
		} finally {
		    Thread.currentThread().setContextClassLoader(cl);
		}
	
		// execute must return a status. Only an attached throwable counts as failure; its message
		// is kept for getException, and the severity is not examined.
		if (emitterStatus.getThrowable()!=null){
			wsdkException = new WSDKException (emitterStatus.getThrowable().getMessage());
			emitterStatus.getThrowable().printStackTrace(System.out);
		}
    	}
    	else {
    		generateClientRole();
    		//run the WSDL2Java command to generate Client-side java proxies with client role
            //generates files into the client folder
    	}
	}	
	/**
	 * Generate Client side Bindings into the project's client-side directory.
	 */
	private void generateClientRole(){
 		JavaEntity javaEntity = model.getJavaEntity();
		String workingDirectory = javaEntity.getWorkingDirectory();
		WSDL2Java wsdl2java = new WSDL2Java();
		File workingDir = new File(workingDirectory);
        // Client output always goes under the project's client-side directory, e.g. /w with
        // project p gives /w/p/client-side.
        wsdl2java.setOutput(
        		(workingDir.getAbsolutePath())+File.separator+javaEntity.getProjectName()+
        		File.separator+"client-side"
        		);
		wsdl2java.setTimeout(-1);
		wsdl2java.setRole("client");
		wsdl2java.setGenJava("ifNotExists");
        if (model.getJavaEntity().getNSToPkgMappings() != null) {
            String[] mappings = model.getJavaEntity().getNSToPkgMappings();
            for (int i=0; i<mappings.length; i++) {
            	int equalPos = mappings[i].indexOf("=");
                if (equalPos != -1) {
                	String namespace = mappings[i].substring(0,equalPos);
                	String mapping = mappings[i].substring(equalPos+1);
                	wsdl2java.setMapping(namespace, mapping);
                }
            }
        }
        	
        if (model.getJavaEntity().getNSToPkgFile() != null) {
            wsdl2java.setFileNStoPkg(model.getJavaEntity().getNSToPkgFile());
        }
        	
        if (javaEntity.getAllFlag())  {
        	wsdl2java.setAll(true);
		}
        	
        if(javaEntity.getGenResolver()!=null){	 
        	if(javaEntity.getGenResolver().equals("true")){
        		wsdl2java.setGenerateResolver(true);
        	}
        }
        if (javaEntity.getUser()!=null) {
        	wsdl2java.setUser(javaEntity.getUser());
        }
        if (javaEntity.getPassword()!=null) {
        	wsdl2java.setPassword(javaEntity.getPassword());
        }
        if (javaEntity.getNoWrappedOperations()!=null) {
        	wsdl2java.setNoWrappedOperations(javaEntity.getNoWrappedOperations());
        }
		// The container is "client" whatever the entity type.
		wsdl2java.setContainer("client");	
        wsdl2java.setUrl(javaEntity.getWSDL().getOutput());
        if (model.getJavaEntity().getVerboseFlag().toLowerCase().equals("true")) {
           	Messages.println(Messages.getString("WSDL2JavaMasterTask.generating_client"));
           	wsdl2java.setVerbose(true);
        }
        wsdl2java.setCompat("510");
      //execute the bean emitter command
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(wsdl2java.getClass().getClassLoader());
		Status emitterStatus = null;		
		try {
			emitterStatus = wsdl2java.execute(env);
		} finally {
		    Thread.currentThread().setContextClassLoader(cl);
		}

		if (emitterStatus.getThrowable()!=null){
			wsdkException = new WSDKException (emitterStatus.getThrowable().getMessage());
			emitterStatus.getThrowable().printStackTrace(System.out);
			// Returning here skips the client XML edit when generation failed.
			return;
		}
	    // edit the web services client bindings for the client EJB, if one is set
		if(javaEntity.getClientEJBName()!=null){
		   String clientEJBName = javaEntity.getClientEJBName();
		   EditWSClientXMLTask et = new EditWSClientXMLTask(model, clientEJBName);
		   et.execute();
	    }
	}	

        /**
     * Invoke the command with the arguments from the specified String array
     *
     * @param args The arguments for the command
     * @param executionRole The execution role: client or server
     */
    private void callCommand(String[] args, String executionRole) {

        if (model.getJavaEntity().getVerboseFlag().toLowerCase().equals(
                "true")) {
            if (executionRole.equals("client")) {
                Messages.println(
                        Messages.getString(
                                "WSDL2JavaMasterTask.generating_client"));
            } else if (executionRole.equals("server")) {
                Messages.println(
                        Messages.getString(
                                "WSDL2JavaMasterTask.generating_server"));
            }
            for (int i = 0; i < args.length; i++) {
                System.out.print(args[i] + " ");
            }
            System.out.println("\n");
        }
        JavaEntity javaEntity = model.getJavaEntity();
        String WAS_HOME = System.getProperty("wsdk.app.server.home");
        String JAVA_HOME = WAS_HOME + File.separator + "java";
        String ITP_LOC = WAS_HOME + File.separator +
                     "deploytool" + File.separator + "itp";
        
		String WAS_EXT_DIRS = ConsoleUtil.getWasExtDirs(WAS_HOME, JAVA_HOME, ITP_LOC);
        //reset the ws.ext.dirs system property to the WAS_EXT_DIRS
        System.setProperty("ws.ext.dirs", WAS_EXT_DIRS);

        SecurityManager originalSecMgr = System.getSecurityManager();
        //install custom SecurityManager
        //prevents Environment nuking from command execution
        System.setSecurityManager(new NoExitManager());
        File junk = null;
        try {
            PrintStream originalStdErr = System.err;
            junk = new File(javaEntity.getWorkingDirectory() +
                            File.separator + "junkdata");

            // The command's standard error goes to the file "junkdata" in the working directory;
            // checkExceptions scans it and it is then deleted.
            FileOutputStream fos = new FileOutputStream(junk);
            try {
                junk.createNewFile();

                System.setErr(new PrintStream(fos));
            } catch (Exception e) {
                e.printStackTrace();
            }
            WSLauncherThreadTask tt = new WSLauncherThreadTask(args,
                    model.getJavaEntity().getWorkingDirectory());
            tt.setPriority(Thread.MAX_PRIORITY);
            tt.start();
            boolean running = true;
            // This loop polls the thread group until the launcher thread no longer appears in it,
            // yielding between checks. The error file must not be read before the thread finishes.
            while (running) {
                ThreadGroup tg = thisThread.getThreadGroup();
                Thread[] list = new Thread[tg.activeCount()];
                tg.enumerate(list);
                running = false;
                for (int i = 0; i < list.length; i++) {
                    if (list[i] == tt) {
                        //our thread is still running here.
                        running = true;
                        Thread.yield();
                        break;
                    }
                }
            }
            // The file is closed and stderr restored before it is scanned, so the command's output
            // is complete on disk.
            fos.close();
            System.setErr(originalStdErr);
            checkExceptions(junk);
            junk.delete();

        } catch (SecurityException e) {
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        System.setSecurityManager(originalSecMgr);

    }

    /**
     * Removes any unwanted generated files.
     */
    void removeUnwanted() {    	
    	//There don't appear to be any unwanted generated files.
    }

    /**
     * In the case of success updated the data model to contain
     * the values using in this Task.
     */
    void updateModel() {    	
    	//We have not corrected any found deficiencies.  So no need for model updates.
       return;
    }

    /**
     * This method reads the temporary error stream written by the 
     * command.  The first recognised exception is stored so it can
     * be reported to the user.
     * @param errorStream The stream to read 
     */
    private void checkExceptions (File errorStream) {
        try {
                BufferedReader reader = new BufferedReader (new InputStreamReader (new FileInputStream(errorStream)));
                boolean endOfFile = false;
                while (!endOfFile){
                    String nextLine = reader.readLine();
                    if (nextLine != null){
                    	// The message argument is the text from the first space on, e.g.
                    	// "java.io.FileNotFoundException: a.wsdl" yields " a.wsdl". A line with no
                    	// space passes whole.
                    	int index = nextLine.indexOf(" ");
                    	if (index == -1) {
                    		index = 0;
                    	}
                        // The first line whose prefix matches decides the message, and later lines
                        // are ignored. A NullPointerException line gets a fixed message without
                        // its text.
                        if (nextLine.startsWith("java.io.FileNotFoundException")) {
                            wsdkException = new WSDKException (Messages.getFormattedString("WSDL2JavaMasterTask.missing_file",  new Object[] {nextLine.substring(index)}));
                            reader.close();
                            return;
                        }
                        else if (nextLine.startsWith("org.xml.sax.SAXException")){
                            wsdkException = new WSDKException (Messages.getFormattedString("WSDL2JavaMasterTask.invalid_wsdl",  new Object[] {nextLine.substring(index)}));
                            reader.close();
                            return;
                        }
						else if (nextLine.startsWith("java.io.IOException") || nextLine.startsWith("WSDLException")) {
						    wsdkException = new WSDKException (Messages.getFormattedString("WSDL2JavaMasterTask.error_in_wsdl",  new Object[] {nextLine.substring(index)}));
							reader.close();					   							
							return;
						}
						else if (nextLine.startsWith("java.lang.NullPointerException")) {
							wsdkException = new WSDKException (Messages.getString("WSDL2JavaMasterTask.wsdl_error"));
							reader.close();					   							
							return;					   	
						}
                    }
                    //At the end of the file? No errors were caught.
                    else {
                        endOfFile = true;
                    }

                }
                // When no line matches, wsdkException keeps its previous value.
                reader.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

    }

	/**
	 * Get the exception thrown so it can be displayed to the user.
	 * @return a WSDKException containing the messgae for the user.
	 */
	public WSDKException getException() {
		return wsdkException;
	}
	
}
