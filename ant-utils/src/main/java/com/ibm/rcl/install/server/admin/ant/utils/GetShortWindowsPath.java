package com.ibm.rcl.install.server.admin.ant.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/*
 * Task: GetShortWindowsPath
 * 
 * Description:
 * 
 * Task to a get 8.3 Windows path name from a windows long path name.
 */
public class GetShortWindowsPath extends Task {

	/*
	 * Directory structure which needs to be converted to 8.3 format.
	 */
	String path = null;


	/*
	 * Name of the variable to be set with the converted value.
	 *  
	 */
	String returnProperty = null;

	/*
	 * Base directory if the path is relative to some location.
	 */
	String baseDirectory = null;

	public void setBaseDirectory(String baseDirectory) {

		try {
			this.baseDirectory = getProject().replaceProperties(baseDirectory);
		} catch (Exception e) {
			log(e, Project.MSG_ERR);
		}
	}

	public void setPath(String path) {

		try {

			Project project = getProject();

			// This resolves a nested reference in two passes. "${${a}}" gives key "${a}", which
			// expands to, say, "b"; the path becomes "${b}" and is then expanded.
			if(path.startsWith("${${")){ //handling nested properties
				String key = path.substring(2, path.length()-1);
				key = project.replaceProperties(key);
				path = "${" + key + "}";
			}

			this.path = project.replaceProperties(path);
		} catch (Exception e) {
			log(e, Project.MSG_ERR);
		}
	}

	public void setReturnProperty(String returnProperty) {

		try {
			this.returnProperty = getProject().replaceProperties(returnProperty);
		} catch (Exception e) {
			log(e, Project.MSG_ERR);
		}
	}

	public void execute() throws BuildException {

		Project project = getProject();

		//original path is returned in case of failure
		String retValue = path;

		BufferedReader cmdInput = null;
		BufferedReader cmdError = null;
		Process p = null;


		log("Parameters passed.");
		log("Return Property Name :" + returnProperty);
		log("baseDirectory        :" + baseDirectory);
		log("path                 :" + path);

		try{

			//Check if the path is also an absolute directory
			File pathTest = new File(path);
			//if it already is an absolute path then no need to add the base directory to the path.

			if(pathTest.getPath().length() > 1 && pathTest.getPath().charAt(1) == ':'){
				log("Path is already in absolute path format. Setting base directory to empty string.");
                baseDirectory = "";
				log("baseDirectory        :" + baseDirectory);
			}

			String fullPath = (baseDirectory == null ? "" : baseDirectory) + path;

			// create a temporary windows batch file which executes the
			// "%~s1" command.
			// using this the short windows path name can be obtained.
			// %~s1 gives the 8.3 format name for the directory.
			// Example: C:\Documents and Settings
			// would be converted to C:\Docume~1
			log("Path to be converted :" + fullPath);
			File tmpFile = File.createTempFile("conv2win32shortpath",".bat"); 
			FileOutputStream fos = new FileOutputStream(tmpFile);
			OutputStreamWriter writer =  new OutputStreamWriter(fos);

			// %~s1 expands the first batch argument, with its quotes removed, to its 8.3 short
			// form.
			String cmdText = "@echo off" +
			"\n" +
			"echo %~s1";        

			writer.write(cmdText);

			log("Batch File to be executed:" + tmpFile.getAbsolutePath());
			log("Batch File Contents:\n" + cmdText);

			// The writer is closed before the stream so its buffered text reaches the file before
			// the batch runs.
			if(writer != null)
				writer.close();
			if(fos != null)
				fos.close();

			int i=0;

			// There is one extra slot beyond the current environment for CMDARG1.
			String[] envVariables = new String[System.getenv().size() + 1]; 

			// the last slot is kept free for the command argument
			for (String key : System.getenv().keySet()) {
				if(i < envVariables.length - 1){
					envVariables[i] = key + "=" + System.getenv().get(key);
				}else{
					log("Could not set all environment variables. Environment variables modified while setting for command execution process.");
					break;
				}
				i++;
			}

			// create an environment variable arg to be passed to the executable
			envVariables[i] = "CMDARG1=\"" + fullPath + "\"";

			// execute the command and get the value in "retValue" variable.
			String cmdExecute = tmpFile.getAbsolutePath() + " %CMDARG1%";

			log("Base dir:" + project.getBaseDir().getAbsolutePath());
			log("Command To be executed:" + tmpFile.getAbsolutePath());

			//Third argument of exec is value of the CWD.
			//If null then it's the current working directory.
			p = Runtime.getRuntime().exec(cmdExecute, envVariables, null);

			// read from stdout and stderr
			cmdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
			cmdError = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			String s = null;

			// read the output from the command
			if ((s = cmdInput.readLine()) != null) {
				// Only the first output line is used. With no output, retValue stays the
				// unmodified 'path' attribute, not fullPath.
				retValue = s;
			}

			s = null;

			// read the error from the command
			if ((s = cmdError.readLine()) != null) {
				log("ERROR: Problem occured while executing windows command");
				// log the error
				log("\t" + s);

				// read any further error
				while ((s = cmdError.readLine()) != null) {
					log("\t" + s);
				}
			}

			tmpFile.delete();
			log("Deleted the batch File:" + tmpFile.getAbsolutePath());
		} catch (Exception e) {
			log("Exception occured : " + e.getMessage());
			log(e, Project.MSG_ERR);
		} finally {
			try {
				if (cmdInput != null)
					cmdInput.close();
			} catch (Exception e) {
				log(e, Project.MSG_ERR);
			}
			try {
				if (cmdError != null)
					cmdError.close();
			} catch (Exception e) {
				log(e, Project.MSG_ERR);
			}
			if (p != null)
				p.destroy();
		}

		// This is set on failure too, using the value from the 'path' attribute.
		project.setProperty(returnProperty, retValue);
		log("Return property value is set: " +
				"\n\tKey  :" + returnProperty + 
				"\n\tvalue:" + retValue);

	}


	public static void main(String[] args) {
		GetShortWindowsPath obj = new GetShortWindowsPath();
		obj.setPath("${{key}}");
		obj.setReturnProperty("retVal");
		obj.execute();
	}
}
