package com.ibm.rcl.install.server.admin.ant.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.optional.PropertyFile;

/*
 * Used to copy the properties between files.
 * 
 * Specify 'properties' to be copied in comma separated values with the
 * attribute 'properties'.
 * 
 * User 'src' attribute to specify the absolute path if the source properties
 * file.
 * 
 * User 'target' attribute to specify the absolute path if the target properties
 * file. Properties will be over written in the target properties file if the
 * properties provided from the src file already exists in target file.
 *  
 */
public class CopyProperties extends Task {

	private static String STATUS_ERROR = "ERROR";

	String properties = null;

	String srcPropFilePath = null;
	
	String targetPropFilePath = null;

	/**
	 * Ant passes the raw attribute text, and ${...} references are expanded here. If expansion
	 * throws, the field keeps its previous value (null by default), and execute() then reports
	 * invalid parameters.
	 */
	public void setProperties(String properties) {

		try {
			this.properties = getProject().replaceProperties(properties);
		} catch (Exception e) {
			log(e, Project.MSG_ERR);
		}
	}
	
	public void setSrc(String src) {

		try {
			this.srcPropFilePath = getProject().replaceProperties(src);
		} catch (Exception e) {
			log(e, Project.MSG_ERR);
		}
	}
	
	public void setTarget(String target) {

		try {
			this.targetPropFilePath = getProject().replaceProperties(target);
		} catch (Exception e) {
			log(e, Project.MSG_ERR);
		}
	}

	/**
	 * Failures are logged and the method returns; no BuildException is thrown, so the build goes
	 * on. The target file is changed only if every listed property exists in the source.
	 */
	public void execute() throws BuildException {

		Project project = getProject();
		boolean errorOccured = false;

		log("properties :" + properties);
		log("Source File :" + srcPropFilePath);
		log("Target File :" + targetPropFilePath);
		
		//Get the names of the properties defined in the
		//comma separated list.
		String[] propertiesList = getArrayOfPropertiesToBeCopied();

		// propertiesList is null when the 'properties' attribute is missing or consists only of
		// commas.
		if (srcPropFilePath == null || targetPropFilePath == null || propertiesList == null) {
			log(STATUS_ERROR + ": Invalid parameters passed.", Project.MSG_ERR);
			log(STATUS_ERROR + ": Write properties failed.");
			return; // non recoverable errors, so just return.
		}
		
		//Check if the files exists.

		File propFile = new File(srcPropFilePath);
		File targetPropFile = new File(targetPropFilePath);
		
		// Both files must already exist; the target is updated, never created, by this task.
		if(!(propFile.exists() && targetPropFile.exists())){
			 
			log(STATUS_ERROR + ": Source or target file does not exists.", Project.MSG_ERR);
			log(STATUS_ERROR + ": Write properties failed.");
			return; // non recoverable errors, so just return.
		}
		
		//Read the property file and load into the memory.
		Properties props = new Properties();
		
		/*
		 * Used to store the key-value pairs for the properties to be copied.
		 */
		HashMap keyValuePairs = new HashMap<String,String>();
		
		try {
			FileInputStream in = new FileInputStream(propFile);
			try {
				props.load(in);
			} finally {
				in.close();
			}

			// set the properties in the hashmap
			for(int i=0; i < propertiesList.length; i++){
				String key = propertiesList[i];
				
				// A missing name does not stop the loop, so every missing name is logged before
				// the write is skipped.
				if(props.containsKey(key))
					keyValuePairs.put(key, props.getProperty(key));
				else{
					log(STATUS_ERROR + ": Property '" + key +"' not found.", Project.MSG_ERR);
					errorOccured = true;
				}
			}
			
			if(!errorOccured){
				
				log("Completed loading properties from source file." +
						"\n\t" + srcPropFilePath);

				// Ant's optional PropertyFile task rewrites the target, giving listed keys the
				// source values and leaving other keys as they are.
				PropertyFile propertyFileTask = new PropertyFile();
				propertyFileTask.setProject(project);
				propertyFileTask.setFile(targetPropFile);
				
				log("Following properties will be written into target file:" 
						+ "\n\t" + targetPropFilePath);
				log(" ");
				// HashMap order is not fixed, so entries and log lines come in any order. A name
				// listed twice yields one entry.
				for (Object element : keyValuePairs.keySet()) {
					String key = (String) element;

					PropertyFile.Entry entry = propertyFileTask.createEntry();
					entry.setKey(key);
					entry.setValue((String) keyValuePairs.get(key));

					log("\t" + key + "=" + (String) keyValuePairs.get(key));
				}
				
				//set the task name used in the log output.
				propertyFileTask.setTaskName("PropertyFile");
				
				//execute the task
				propertyFileTask.execute();
				
				log("Completed writing properties into target file.");
				
			}else
				log(STATUS_ERROR + ": Could not load all properties.", Project.MSG_ERR);

		} catch (FileNotFoundException e) {
			log(STATUS_ERROR + ": FileNotFoundException occured.", Project.MSG_ERR);
			log(STATUS_ERROR + ": Write properties failed.");
			log(e, Project.MSG_ERR);
			return;
		} catch (IOException e) {
			log(STATUS_ERROR + ": IOException occured.", Project.MSG_ERR);
			log(STATUS_ERROR + ": Write properties failed.");
			log(e, Project.MSG_ERR);
			return;
		} catch (Exception e) {
			log(STATUS_ERROR + ": UnknownException occured.", Project.MSG_ERR);
			log(STATUS_ERROR + ": Write properties failed.");
			log(e, Project.MSG_ERR);
			return;
		}
	}

	/*
	 * Split the comma separated string provided in the xml task to get the list
	 * of properties to be copied through ant from source to target.
	 */
	private String[] getArrayOfPropertiesToBeCopied() {
		String propertiesArray[] = null;

		// creates array of properties to be copied
		if (properties != null) {
			// Names are trimmed. " a , b" gives {"a","b"}, while ",," gives an empty array because
			// split drops trailing empty strings.
			String[] props = properties.split(",");

			if (props.length > 0) {
				propertiesArray = new String[props.length];

				for (int i = 0; i < props.length; i++) {
					propertiesArray[i] = props[i].trim();
				}
			} else {
				log(STATUS_ERROR + ": Invalid properties provided.");
			}
		} else {
			log("ERROR: properties not specified.");
		}
		return propertiesArray;
	}
}
