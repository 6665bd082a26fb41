package com.ibm.rcl.install.server.admin.ant.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/*
 * Task: ExecuteCommand
 * 
 * Description:
 * 
 * Task to execute the specified linux or windows command.
 */
public class ExecuteCommand extends Task {

	/*
	 * Attribute to run the command.
	 */
	String command = null;

	/*
	 * Directory from where the command is to be run.
	 * Set the working directory of the execution
	 * and the 'Path' system environment variable.
	 */
	String workingDirectory = null;
	
	/*
	 * Number of arguments (properties arg1..argN) to be passed to the command.
	 */
	int argsCount = 1; // default

	public void setCommand(String command) {

		try {
			this.command = getProject().replaceProperties(command);
		} catch (Exception e) {
			log(e, Project.MSG_ERR);
		}
	}
	
	public void setWorkingDirectory(String workingDirectory) {

		try {
			this.workingDirectory = getProject().replaceProperties(workingDirectory);
		} catch (Exception e) {
			log(e, Project.MSG_ERR);
		}
	}
	
	/**
	 * A non-numeric value is logged and the default of 1 is kept.
	 */
	public void setArgsCount(String argsCount){
		
		try {
			this.argsCount = Integer.parseInt(getProject().replaceProperties(argsCount));
		} catch (Exception e) {
			log(e, Project.MSG_ERR);
		}
	}

	public void execute() throws BuildException {
		Project project = getProject();
		
		log("Parameters passed.");
		log("workingDirectory        :" + workingDirectory);
		log("command                 :" + command);
		log("argsCount               :" + argsCount);
		
		// Builds " arg1 arg2 ..." from project properties. With argsCount 2, arg1=a and arg2=b,
		// this gives " a b". An unset argN adds the text "null".
		String cmdArgs = "";
		//get the arguments to be passed to the command
		for(int i=1; i<=argsCount; i++){
			cmdArgs += " ";
			cmdArgs += project.getProperty("arg" + i); 
		}
		
		log("Arguments passed        :" + cmdArgs);
		
		try {

			File workingDir = new File(workingDirectory);
			// The array is sized to the environment as read now. If more keys appear while
			// copying, the loop stops at the last slot.
			String[] envVariables = new String[System.getenv().size()]; 
			
			int i=0;
			for (String key : System.getenv().keySet()) {
				if(i < envVariables.length)
                    if (key.toUpperCase().equals("PATH")) {
                        if (System.getenv().get(key).trim().endsWith(File.pathSeparator)) {
                            envVariables[i] = key + "=" + System.getenv().get(key) + workingDirectory;
                        }
                        else {
                            envVariables[i] = key + "=" + System.getenv().get(key) + File.pathSeparator + workingDirectory;
                        }
                        log("working directory added to systems 'Path' environment variable.\n" + envVariables[i]);
					}else{
						envVariables[i] = key + "=" + System.getenv().get(key);
					}
					
				else{
					log("Could not set all environment variables. Environment variables modified while setting for command execution process.");
					break;
				}
				
				i++;
			}
			
			Process proc = null;
			try {
				// Runtime.exec(String, ...) splits on whitespace, so a command or argument
				// containing spaces becomes several tokens.
				proc = Runtime.getRuntime().exec(command + cmdArgs, envVariables, workingDir);
			} catch (IOException e2) {
				// retry with the command's absolute path inside the working directory
				log(e2, Project.MSG_ERR);
				log("Trying out the command as '" + workingDir.getAbsolutePath() + File.separator + command + "'");
				proc = Runtime.getRuntime().exec(workingDir.getAbsolutePath() + File.separator + command + cmdArgs, envVariables, workingDir);
			}
	
			// read from stdout and stderr
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			final BufferedReader stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
			// Standard error is read on its own thread while standard output is read here, so a
			// command that fills one pipe before it closes the other does not block.
			final List<String> errorLines = new ArrayList<String>();
			Thread errorReader = new Thread() {
				public void run() {
					try {
						for (String e = stdError.readLine(); e != null; e = stdError.readLine()) {
							errorLines.add(e);
						}
					} catch (IOException e) {
						errorLines.add("Exception occured : " + e.getMessage());
					}
				}
			};
			errorReader.start();
			String s = null;
			// read the output from the command
			log("Command exection output:");
			// Standard output is logged first. Any standard error text is then logged as a problem.
			while ((s = stdInput.readLine()) != null) {
				log(s);
			}
			errorReader.join();
			// log the error from the command
			if (!errorLines.isEmpty()) {
				log("ERROR: Problem occured while executing windows command");
				for (String errorLine : errorLines) {
					log("\t" + errorLine);
				}
			}
		} catch (Exception e) {
			// Errors are logged, not rethrown, so the build continues.
			log("Exception occured : " + e.getMessage());
			e.printStackTrace();
			log(e, Project.MSG_ERR);
		}
	}
}
