/*
 * Saves a copy of a generated report for the logged-in user. Data and parameter files stamped with
 * the report's creation time are copied from Reports/Data/<user> into
 * Reports/SavedReportData/Manual/<user> under a new save time, and the posted configuration is
 * written beside them with that save time appended. Every file name passes through resolveWithin,
 * which rejects names that resolve outside their directory. Failures are reported through
 * nonstandard status values: 2 for I/O errors and failed directory creation, and 1 for any other
 * exception. A missing Data directory for the user returns without setting any status.
 */
package com.ibm.rcl.reporting.util;

import com.ibm.rcl.utilities.ARTUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;

import javax.annotation.Resource;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Servlet implementation class SaveReportData
 */
@Controller
@RequestMapping("/reporting/servlets/SaveReportData")
public class SaveReportData extends HttpServlet {
	private static final long				serialVersionUID	= 1L;
	private static final Logger 			st_logger 			= LogManager.getLogger(SaveReportData.class);
	
	@Autowired
	@Resource
	private Environment environment;

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	@RequestMapping(method=RequestMethod.POST)
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			st_logger.trace("Entering the method");
			// new Long parses the decimal string, so a missing or non-numeric Creation_Time throws
			// NumberFormatException and the request ends with status 1.
			long		lTimeInMS				= new Long(request.getParameter("Creation_Time"));
			st_logger.debug("The time of creation of the report data is :- " + lTimeInMS);
			// The save time becomes the new suffix of every saved file and the Save_Time value, so
			// all files written by one request carry the same stamp.
			long		lSaveTimeInMS			= System.currentTimeMillis();
			st_logger.debug("The time at which the data for this report gets saved is :- " + lSaveTimeInMS);
			// A session without a Username attribute throws NullPointerException here and ends
			// with status 1; the decoded name becomes a directory name in both trees.
			String		strUserName				= URLDecoder.decode(request.getSession().getAttribute("Username").toString(), "UTF-8");
			st_logger.debug("The current logged-in user is :- " + strUserName);
			String		strReportMetric			= Utilities.validateInput(request.getParameter("Metric"));
			st_logger.debug("The metric for this report is :- " + strReportMetric);
			
			st_logger.trace("Creating/Updating the SavedReportData directory inside the Reports directory");
			// Each directory level is created if absent. If mkdirs fails, the method returns
			// with the I/O error status.
			File				fiSavedReportsDataDirectory			= new File(ARTUtilities.homePath + "/Reports/SavedReportData");
			if (!fiSavedReportsDataDirectory.exists()) {
				boolean			bCreated							= fiSavedReportsDataDirectory.mkdirs();
				if (!bCreated) {
					st_logger.debug("An attempt to create the SavedReportData directory has failed.");
					response.setStatus(2);
					st_logger.trace("Leaving the method");
					return;
				}
			}
			st_logger.trace("Creating/Updating the Manual directory under the SavedReportData directory inside the Reports directory");
			File				fiSavedReportsDataManualDirectory	= new File(ARTUtilities.homePath + "/Reports/SavedReportData/Manual");
			if (!fiSavedReportsDataManualDirectory.exists()) {
				boolean			bCreated							= fiSavedReportsDataManualDirectory.mkdirs();
				if (!bCreated) {
					st_logger.debug("An attempt to create the Manual directory under the SavedReportData directory has failed.");
					response.setStatus(2);
					st_logger.trace("Leaving the method");
					return;
				}
			}
			st_logger.trace("Creating/Updating the User's directory inside the SavedReportData -> Manual directory inside the Reports directory");
			File				fiUserSavedReportDataDirectory		= new File(ARTUtilities.homePath + "/Reports/SavedReportData/Manual/" + strUserName);
			if (!fiUserSavedReportDataDirectory.exists()) {
				boolean			bCreated							= fiUserSavedReportDataDirectory.mkdirs();
				if (!bCreated) {
					st_logger.debug("An attempt to create the user's directory inside the SavedReportData -> Manual directory for the following user has failed.\n" + strUserName);
					response.setStatus(2);
					st_logger.trace("Leaving the method");
					return;
				}
			}
			st_logger.trace("Creating/Updating the User's directory inside the Data directory inside the Reports directory");
			File				fiUserDataDirectory					= new File(ARTUtilities.homePath + "/Reports/Data/" + strUserName);
			// Nothing can be copied without the source directory, so the method stops here and the
			// response keeps its default status.
			if (!fiUserDataDirectory.exists()) {
				st_logger.debug("The Report -> Data directory does not exist for the following user.\n" + strUserName);
				st_logger.trace("Leaving the method");
				return;
			}
			// Example: Name Sales, Metric Usage, Creation_Time 1000 and save time 2000 copy
			// Sales_Usage&1000.xml to Sales_Usage&2000.xml.
			String		strName					= URLDecoder.decode(request.getParameter("Name"), "UTF-8");
			// The chargeback metric has four data files, one JSON and three XML levels, while
			// every other metric has a single XML file named after the metric.
			if (strReportMetric.equals("Group_Based_Chargeback")) {
				objUtilities.copyFile(resolveWithin(fiUserDataDirectory, strName + "_Presentation_Chargeback&" + lTimeInMS + ".json"), resolveWithin(fiUserSavedReportDataDirectory, strName + "_Presentation_Chargeback&" + lSaveTimeInMS + ".json"));
				objUtilities.copyFile(resolveWithin(fiUserDataDirectory, strName + "_Group_Level_Chargeback&" + lTimeInMS + ".xml"), resolveWithin(fiUserSavedReportDataDirectory, strName + "_Group_Level_Chargeback&" + lSaveTimeInMS + ".xml"));
				objUtilities.copyFile(resolveWithin(fiUserDataDirectory, strName + "_Product_Level_Chargeback&" + lTimeInMS + ".xml"), resolveWithin(fiUserSavedReportDataDirectory, strName + "_Product_Level_Chargeback&" + lSaveTimeInMS + ".xml"));
				objUtilities.copyFile(resolveWithin(fiUserDataDirectory, strName + "_User_Level_Chargeback&" + lTimeInMS + ".xml"), resolveWithin(fiUserSavedReportDataDirectory, strName + "_User_Level_Chargeback&" + lSaveTimeInMS + ".xml"));
			} else {
				objUtilities.copyFile(resolveWithin(fiUserDataDirectory, strName + "_" + strReportMetric + "&" + lTimeInMS + ".xml"), resolveWithin(fiUserSavedReportDataDirectory, strName + "_" + strReportMetric + "&" + lSaveTimeInMS + ".xml"));
			}
			// For chargeback, the files use the short name Chargeback instead of the metric. The
			// parameters copy gets a _Parameters suffix so it does not clash with the
			// configuration file written below; for example, Sales_Usage&1000.txt becomes
			// Sales_Usage&2000_Parameters.txt.
			if (strReportMetric.equals("Group_Based_Chargeback")) {
				objUtilities.copyFile(resolveWithin(fiUserDataDirectory, strName + "_Chargeback&" + lTimeInMS + ".txt"), resolveWithin(fiUserSavedReportDataDirectory, strName + "_Chargeback&" + lSaveTimeInMS + "_Parameters.txt"));
			} else {
				objUtilities.copyFile(resolveWithin(fiUserDataDirectory, strName + "_" + strReportMetric + "&" + lTimeInMS + ".txt"), resolveWithin(fiUserSavedReportDataDirectory, strName + "_" + strReportMetric + "&" + lSaveTimeInMS + "_Parameters.txt"));
			}
			
			// This .txt has the same stem as the copied parameters file but without the
			// _Parameters suffix, for example Sales_Usage&2000.txt.
			String		strPathToReportConfigFile		= null;
			if (strReportMetric.equals("Group_Based_Chargeback")) {
				strPathToReportConfigFile				= resolveWithin(fiUserSavedReportDataDirectory, strName + "_Chargeback&" + lSaveTimeInMS + ".txt");
			} else {
				strPathToReportConfigFile				= resolveWithin(fiUserSavedReportDataDirectory, strName + "_" + strReportMetric + "&" + lSaveTimeInMS + ".txt");
			}
			st_logger.debug("The canonical path to the configuration file for the current report definition is :- " + strPathToReportConfigFile);
			File				fiReportConfiguration	= new File(ARTUtilities.validateFilePath(strPathToReportConfigFile));
			if (!fiReportConfiguration.exists()) {
				fiReportConfiguration.createNewFile();
			}
			// The configuration goes through validateConfiguration before URL decoding; for
			// chargeback, each occurrence of Group_Based_Chargeback in it is renamed to Chargeback
			// to match the file names.
			String				strConfiguration		= URLDecoder.decode(ARTUtilities.validateConfiguration(request.getParameter("Configuration")), "UTF-8");
			if (strReportMetric.equals("Group_Based_Chargeback")) {
				strConfiguration					= strConfiguration.replace("Group_Based_Chargeback", "Chargeback");
			}
			// FileOutputStream truncates the file, so a second save in the same millisecond
			// overwrites it rather than appending. The text is encoded with the platform default
			// charset and ends with &Save_Time=<save time>, for example &Save_Time=2000.
			OutputStream		osReportConfigurationFile	= new FileOutputStream(fiReportConfiguration);
			try {
			osReportConfigurationFile.write(strConfiguration.getBytes());
			osReportConfigurationFile.write(("&Save_Time=" + lSaveTimeInMS).getBytes());
			} finally {
			osReportConfigurationFile.close();
			}
		} catch (IOException ioe) {
			st_logger.error("An IO error has occurred.");
			st_logger.error(ioe.getMessage(), ioe);
			st_logger.error("CRALUR0014E :- The report could not be saved.");
			response.setStatus(2);
		} catch (Exception ex) {
			st_logger.error("An unknown error has occurred.");
			st_logger.error(ex.getMessage(), ex);
			st_logger.error("CRALUR0014E :- The report could not be saved.");
			response.setStatus(1);
		}
		st_logger.trace("Leaving the method");
	}
	
	/**
	 * Creating an instance variable for utilities
	 */
	private Utilities						objUtilities	= new Utilities();

	/**
	 * Joins a relative file name to a directory and makes sure the result lies inside that directory.
	 */
	private static String resolveWithin(File fiBase, String strRelative) throws IOException {
		// Both sides are canonicalized so that .. segments and symbolic links are resolved before
		// comparing; for example, base /h/Reports/Data/user1 with ../user2/x.xml resolves to
		// /h/Reports/Data/user2/x.xml and is rejected.
		String		strBase			= fiBase.getCanonicalPath();
		String		strResolved		= new File(strBase, strRelative).getCanonicalPath();
		// Requiring the separator after the base rejects a sibling such as user10 that shares the
		// prefix, and also an empty name that resolves to the base itself.
		if (!strResolved.startsWith(strBase + File.separator)) {
			throw new IOException("The path lies outside of its directory.");
		}
		// The returned path joins the canonical base with the name as given, not with its
		// canonical form.
		return strBase + File.separator + strRelative;
	}
}
