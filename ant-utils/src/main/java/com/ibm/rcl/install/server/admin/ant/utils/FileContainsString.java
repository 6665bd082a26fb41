/*
 * Scans a text file line by line and sets a project property to "true" if any line contains the
 * search text, otherwise to "false". The file path and search text have property references
 * expanded when they are set, but the property name is used as written. execute sets the property
 * even when no path is given or reading fails.
 */
package com.ibm.rcl.install.server.admin.ant.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class FileContainsString extends Task {

	private static String STATUS_ERROR = "ERROR";

	private String filePath = null;
	
	private String searchFor = null;
	
	private String statusProperty = null;

	public void setFilePath(String filePath) {

		try {
			this.filePath = getProject().replaceProperties(filePath);
		} catch (Exception e) {
			log(e, Project.MSG_ERR);
		}
	}

	public void setStatusProperty(String statusProperty) {
		this.statusProperty = statusProperty;
	}

	public void setSearchFor(String searchFor) {

		try {
			this.searchFor = getProject().replaceProperties(searchFor);
		} catch (Exception e) {
			log(e, Project.MSG_ERR);
		}
	}


	public void execute(){
		
		// This default is kept when the path is null, when the text is absent, or when an
		// exception is thrown.
		String status = "false";

		Project project = getProject();
		
		log("Parameters:");
		log("File Path                    :" + filePath);
		log("String to search for in file :'" + searchFor + "'");
		log("Return status property Name  :" + statusProperty);

		try{

			if (filePath != null) {

				BufferedReader input =  null;
				InputStreamReader inputStream = null;

				try {
					File file = new File(filePath);
					inputStream = new InputStreamReader(new FileInputStream(file));
					input = new BufferedReader(inputStream);

					String line = input.readLine();
					while (line != null) {
						// Matching is done one line at a time, so text that spans a line break is
						// never found. An empty search string matches the first line of any
						// non-empty file.
						if (line.contains(searchFor)){
							status = "true";
							break;
						}
						line = input.readLine();
					}
				} finally {

					if (input != null)
						input.close();
					if (inputStream != null)
						inputStream.close();
				}
			}

		} catch (Exception e) {

			log(STATUS_ERROR + ": Exception occured : " + e.getMessage());
			log(e, Project.MSG_ERR);
			log(STATUS_ERROR + ": Return property '" + statusProperty + "' not set.", Project.MSG_ERR);
		}
		
		project.setProperty(statusProperty, status);
		log("Resturn status, " + statusProperty + "=" + status);
	}
}
