/*
 * Loads a Java properties file and copies the value of one key into a project property under
 * another name. The file path and key have property references expanded when they are set, and the
 * key is trimmed; the return property name is used as written. When the path is null, nothing is
 * read or set. When the key is absent or reading fails, errors are logged and the return property
 * is left unset.
 */
package com.ibm.rcl.install.server.admin.ant.utils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/*
 * Task: GetPropertyFromFile
 * 
 * Description:
 * 
 * Task to get the value of a specified property from a given property file.
 */
public class GetPropertyFromFile extends Task {

	private static String STATUS_ERROR = "ERROR";

	private String filePath = null;
	
	private String property = null;
	
	private String returnProperty = null;

	public void setFilePath(String filePath) {

		try {
			this.filePath = getProject().replaceProperties(filePath);
		} catch (Exception e) {
			log(e, Project.MSG_ERR);
		}
	}

	public void setReturnProperty(String returnProperty) {
		this.returnProperty = returnProperty;
	}

	public void setProperty(String property) {

		try {
			this.property = getProject().replaceProperties(property);
			// Trimming lets an attribute such as " db.host " match the key db.host, since
			// Properties.load drops whitespace around keys.
			this.property = this.property.trim();
		} catch (Exception e) {
			log(e, Project.MSG_ERR);
		}
	}


	public void execute(){
		Properties props = null;

		Project project = getProject();
		
		log("Parameters:");
		log("Property file Path                :" + filePath);
		log("Property to be retrived from file :" + property);
		log("Return property Name              :" + returnProperty);

		try{

			if (filePath != null) {

				File propertyFile = new File(filePath);

				// read the properties
				props = new Properties();
				FileInputStream in = new FileInputStream(propertyFile);
				try {
					props.load(in);
				} finally {
					in.close();
				}

				// A key that is present with an empty value passes this check and sets the return
				// property to an empty string.
				if(props.containsKey(property)){
					
					String value = props.getProperty(property);

					project.setProperty(returnProperty, value);
					
					log("Return property is set: " +
							"\n\tKey  :" + returnProperty + 
							"\n\tvalue:" + value);
				}else{
					log("Property '" + property + "' not found in property file.", Project.MSG_ERR);
					log("Return property '" + returnProperty + "' not set.", Project.MSG_ERR);
				}
			}

		} catch (Exception e) {

			log(STATUS_ERROR + ": Exception occured : " + e.getMessage());
			log(e, Project.MSG_ERR);
			log(STATUS_ERROR + ": Return property '" + returnProperty + "' not set.", Project.MSG_ERR);
		}
	}
}
