/*
 * A Tomcat lifecycle listener that runs a setup script once the server has started, unless the
 * properties file under the directory in system property CURRPATH already marks setup as
 * completed. The script's output and exit code are logged. One static PrintWriter is shared by
 * both methods. It is opened at class load on setupOutput.log, with System.err as the fallback.
 * The hook closes it on both of its normal paths.
 */
package com.ibm.rcl.startup.listener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Properties;

import org.apache.catalina.LifecycleEvent;
import org.apache.catalina.LifecycleListener;

public class JTSConfigurator  implements LifecycleListener {
    static String JazzHome = System.getProperty("CURRPATH");
    static String fileLocation = JazzHome
            + System.getProperty("file.separator")
            + "conf/jts/teamserver.properties";
    static PrintWriter writer;
    static{
    	try {
			writer = new PrintWriter(new File(JazzHome + System.getProperty("file.separator")+"setupOutput.log"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// The fallback overrides close to only flush, so the hook's close never closes
			// System.err itself.
			writer = new PrintWriter(System.err) {
				public void close() {
					flush();
				}
			};
		}
    }

    public void lifecycleEvent(LifecycleEvent event) {
    	// Only the "after_start" event type triggers the hook; every other lifecycle event is
    	// ignored.
    	if (event.getType().equals("after_start")) {
    		this.afterStartServerHook();
    	}
    } 

    // Runs the JTS setup script once the server has started, unless the setup is already marked as completed.
    private void afterStartServerHook() {
    	String scriptPath = "./rcladmin.setup.sh";
        try {
        	Properties teamserverProps = new Properties();
        	writer.write("teamserverProps Location = "+ fileLocation + "\n");
        	// A missing or unreadable properties file throws an IOException, which is caught
        	// below, so the script never runs and the writer is left open.
        	try (FileInputStream propsIn = new FileInputStream(fileLocation)) {
        		teamserverProps.load(propsIn);
        	}
        	String completedSetup = teamserverProps.getProperty("com.ibm.team.repository.setup.completed.setup");
        	// Only the exact string "true" skips setup, so an absent value or "TRUE" runs the
        	// script.
        	if(completedSetup != null && completedSetup.equals("true")){
        		writer.write("setup already completed "+ completedSetup + "\n");
        		writer.flush();
        		writer.close();
        		return;
        	}else{
        		if(System.getProperty("os.name").toLowerCase().contains("win"))
        			scriptPath = JazzHome + File.separator + "rcladmin.setup.bat";		
        		int exitval = executeProcess(scriptPath, JazzHome);
        		// The value comes from properties loaded before the script ran, so any change the
        		// script writes to the file is not reflected here.
        		String setUpValue = teamserverProps.getProperty("com.ibm.team.repository.setup.completed.setup");
        		// Any nonzero code counts as failure, including -1 from a failed start or an
        		// interrupted wait.
        		if(exitval != 0){
        			writer.write("jts setup failed \n");
        		}else{
        			writer.write("jts setup passed \n");
        		}
        		writer.write("setUpValue " + setUpValue + "\n");
        		writer.flush();
        		writer.close();
        	}
        } catch (IOException e) {
        	e.printStackTrace();
        }
    }

    /**
     * Returns the script's exit code, or -1 if it could not start or the wait was interrupted.
     * Leaves the shared writer open for the caller.
     */
    public int executeProcess(String shellScript, String jazzHome) {
		Process process = null;
    	int finalExitVal = -1;
		ProcessBuilder pb = new ProcessBuilder(shellScript);
		pb.directory(new File(jazzHome));
		// Merging stderr into stdout lets the single reader below drain both.
		pb.redirectErrorStream(true);
		try {
			process = pb.start();
		} catch (IOException ex) {
			writer.write("IOExceptio occurred with trying to start the process: "+ shellScript +".Exitting !!!");
			return finalExitVal;
		}

    	InputStream stdout = process.getInputStream();
    	InputStreamReader isr = new InputStreamReader(stdout);
    	BufferedReader br = new BufferedReader(isr);
    	String line = null;
    	try {
    		while ((line = br.readLine()) != null) {
    			writer.write(line);
    			writer.println();
    			// Flushing each line puts the script's progress into the log as it runs.
    			writer.flush();
    		}
    	} catch (IOException e) {
    		writer.write("IOException when reading the process output");
    	}

    	try {
    		// Waited on only after the merged stdout and stderr reach end of stream, so the child
    		// never blocks on a full output pipe.
    		finalExitVal = process.waitFor();
    	} catch (InterruptedException e) {
    		writer.write("process execution interrupted");
    	}

    	writer.write("\n\nExit Value is " + finalExitVal + "\n");
    	writer.flush();
    	return finalExitVal;
    }
    
}
