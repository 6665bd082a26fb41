/*
 * Collects plugin locations by asking BorrowJniTelelogic for a list of property-file paths,
 * reading each file as Java Properties and gathering every property value into one list.
 * loadPluginLocations drives the loop, and the private helper appends each file's values to the
 * shared list it is handed.
 */
package com.ibm.rcl.client.admin.core.util;

import com.ibm.rcl.client.admin.core.jni.BorrowJniTelelogic;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

public class BorrowPluginsLocator {

	public static String WINDOWS_LOCATION;

	public static String NON_WINDOWS_LOCATION;

	private Logger logger;

	/**
	 * Returns an empty list when the native side reports no paths (a null array). Values from all
	 * files are concatenated with duplicates kept; for example, two files holding two entries and
	 * one entry give a list of three.
	 */
	public List<String> loadPluginLocations() {
		if (logger == null) {
			logger = Logger.getLogger(getClass().getName());
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Entering: " + getClass().getName()
					+ ".loadPluginLocations");
		}

		String arrayOfPropLocations[] = BorrowJniTelelogic.getInstance()
				.getListOfBorrowXMLLocations();
		List<String> listOfPlugins = new ArrayList<String>();
		if (arrayOfPropLocations != null) {
			for (String eachFileLocation : arrayOfPropLocations) {
				if (logger.isDebugEnabled()) {
					logger.debug("Prop.Locations: " + eachFileLocation);
				}
				File propFile = new File(eachFileLocation);
				loadPropertiesFileAndAddPluginLocations(propFile,
						listOfPlugins);

			}
			if (logger.isDebugEnabled()) {
				logger.debug("Exiting: " + getClass().getName()
						+ ".loadPluginLocations" + " with "
						+ listOfPlugins.size() + " plugins.");
			}

			return listOfPlugins;

		}
		return listOfPlugins;

	}

	/**
	 * A path that does not exist is skipped silently. Values are added, not keys, and they come in
	 * the iteration order of the Properties table rather than the order they appear in the file.
	 */
	private void loadPropertiesFileAndAddPluginLocations(
			File inputFile, List<String> listOfPlugins) {
		if (inputFile.exists()) {
			Properties prop = new Properties();
			FileInputStream in = null;

			try {
				in = new FileInputStream(inputFile);
				prop.load(in);
			} catch (FileNotFoundException e) {
				Logger.getLogger(getClass().getName()).error(
						"FileNotFoundException has occuredwhen loading"
								+ inputFile.getAbsolutePath() + ": "
								+ e.getMessage());

			} catch (IOException e) {
				Logger.getLogger(getClass().getName()).error(
						"IOException has occured when loading"
								+ inputFile.getAbsolutePath() + ": "
								+ e.getMessage());

			} catch (Exception e) {
				Logger.getLogger(getClass().getName()).error(
						"Exception has occured when loading"
								+ inputFile.getAbsolutePath() + ": "
								+ e.getMessage());

			} finally {
				// The stream is closed whether or not loading failed, and any failure to close is
				// ignored.
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						// nothing more to do here
					}
				}
			}
			// This runs even after a load error, so entries already read before the failure, if
			// any, are still added to the list.
			Collection<Object> allPropertyValues = prop.values();
			for (Object eachValue : allPropertyValues) {
				listOfPlugins.add(eachValue.toString());

			}

		}

	}

}
