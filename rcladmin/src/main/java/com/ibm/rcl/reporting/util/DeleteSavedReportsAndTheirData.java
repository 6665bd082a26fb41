/*
 * Deletes a user's saved report outputs on a POST request. doPost reads three parallel
 * "!!!"-separated lists (report names, metrics and creation times) from the decoded query string.
 * It then builds the user's Manual or Scheduled folder from Report_Type and the session Username.
 * For each report it first checks that the file prefix stays directly inside that folder, then
 * deletes the data files through deleteDataFiles and the two metadata text files through
 * deleteAFile. Every delete result is ANDed into one flag, and the plain-text response body is
 * "true" or "false".
 */
package com.ibm.rcl.reporting.util;

import com.ibm.rcl.utilities.ARTUtilities;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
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
 * This class deletes the files containing exported data that are identified by the user as deletable.
 */
@Controller
@RequestMapping(value="/reporting/servlets/DeleteSavedReportsAndTheirData")
public class DeleteSavedReportsAndTheirData extends HttpServlet {

	@Autowired
	@Resource
	private Environment environment;
	
	private static final long serialVersionUID = 1L;
	private static final Logger st_logger = LogManager.getLogger(DeleteSavedReportsAndTheirData.class);
	
	/**
	 * Names, Metrics and Creation_Time are read from the raw query string, not through
	 * getParameter, so they must be sent in the URL; Report_Type is read with getParameter. The
	 * three lists are matched by index, so they must come in the same order.
	 */
	@RequestMapping(method=RequestMethod.POST)
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		try {

			st_logger.trace("Entering the method");

      // Each array stays null unless its key appears in the query string.
      String[] strarrListOfReportDefinitionNames=null;
      String[] strarrListOfReportDefinitionMetrics=null;
			String[] strarrListOfReportDefinitionCreationTime=null;

			/**
			 * Reading the query string and split it at & sign.
			 * For each of the element in the array get the key and look for 
			 * 1. Names
			 * 2. Metrics
			 * 3. Creation_Time
			 */
			String[] strListOfParameters = URLDecoder.decode(request.getQueryString(), "UTF-8").split("&");

			// The whole query string is URL-decoded once before splitting on "&" and "=", so
			// values must not contain those characters after that first decoding.
			for(int iLoopCounter=0; iLoopCounter < strListOfParameters.length; iLoopCounter++) {

				// The key is matched with indexOf, so any key containing "Names" counts. Names is
				// tested first, then Metrics, then Creation_Time. A repeated key replaces the
				// earlier list.
				if(-1 != strListOfParameters[iLoopCounter].split("=")[0].indexOf("Names")) {

					// split("=")[1] keeps only the text up to a second "=". A key with no value
					// yields a one-element array, so [1] throws and the request ends with "false".
					String strarrCSVOfQueryNames = URLDecoder.decode(strListOfParameters[iLoopCounter].split("=")[1],"UTF-8");
					// For example, "Sales!!!Costs" gives ["Sales", "Costs"]. Names are decoded
					// again here and once more when each file path is built.
					strarrListOfReportDefinitionNames = strarrCSVOfQueryNames.split("!!!");

				}
				else if(-1 != strListOfParameters[iLoopCounter].split("=")[0].indexOf("Metrics")) {

					String strarrCSVOfMetricNames = strListOfParameters[iLoopCounter].split("=")[1];
					strarrListOfReportDefinitionMetrics = strarrCSVOfMetricNames.split("!!!");

				}
				else if(-1 != strListOfParameters[iLoopCounter].split("=")[0].indexOf("Creation_Time")) {

					String strarrCSVOfCreationTime = strListOfParameters[iLoopCounter].split("=")[1];
					strarrListOfReportDefinitionCreationTime = strarrCSVOfCreationTime.split("!!!");

				}

			}

			// The folder is homePath/Reports/SavedReportData/, then Manual or Scheduled, then the
			// decoded Username. For example, Report_Type "1" and user "u1" give
			// <home>/Reports/SavedReportData/Manual/u1.
			String strPathToTheSavedReportsFolder = ARTUtilities.homePath + "/Reports/SavedReportData";
			strPathToTheSavedReportsFolder = strPathToTheSavedReportsFolder + File.separator;

			// Any Report_Type other than "1" selects Scheduled. A missing Report_Type throws, and
			// the response is "false".
			if(request.getParameter("Report_Type").equals("1")) {

				strPathToTheSavedReportsFolder = strPathToTheSavedReportsFolder + "Manual";

			}
			else{

				strPathToTheSavedReportsFolder = strPathToTheSavedReportsFolder + "Scheduled";

			}

			strPathToTheSavedReportsFolder = strPathToTheSavedReportsFolder + File.separator;
			strPathToTheSavedReportsFolder = strPathToTheSavedReportsFolder + URLDecoder.decode(request.getSession().getAttribute("Username").toString(),"UTF-8");

			File fiUserSavedReportDirectory = new File(strPathToTheSavedReportsFolder);
			// The flag starts true and is only ANDed downward. One failure makes the whole answer
			// false, while the loop still tries the remaining reports.
			boolean bDidWeSucceed = true;
			// The loop runs over the names. If the metrics or creation-time array is shorter,
			// indexing throws and the response is "false", but reports already handled stay
			// deleted.
			for(int iLoopCounter=0; iLoopCounter < strarrListOfReportDefinitionNames.length; iLoopCounter++) {

				// The prefix is name_metric&time. For example, name "Sales", metric "Usage" and
				// time "42" give "Sales_Usage&42". Every file of a report starts with this prefix.
				String strReportFilePrefix = URLDecoder.decode(strarrListOfReportDefinitionNames[iLoopCounter],"UTF-8") + "_" + strarrListOfReportDefinitionMetrics[iLoopCounter] + "&" + strarrListOfReportDefinitionCreationTime[iLoopCounter];
				// A prefix whose path does not resolve directly inside the user's folder is
				// skipped and counted as a failure. No file of that report is touched.
				if(!isInsideFolder(fiUserSavedReportDirectory, strReportFilePrefix)) {

					st_logger.error("The report files are not located in the user's folder :- " + strReportFilePrefix);
					bDidWeSucceed = false;
					continue;

				}

				/**
				 * Delete all the data files first
				 */
				bDidWeSucceed &= deleteDataFiles(URLDecoder.decode(request.getSession().getAttribute("Username").toString(),"UTF-8"),request.getParameter("Report_Type"),URLDecoder.decode(strarrListOfReportDefinitionNames[iLoopCounter],"UTF-8"),strarrListOfReportDefinitionMetrics[iLoopCounter],strarrListOfReportDefinitionCreationTime[iLoopCounter]);

				/**
				 * Delete the metadata text files next.
				 */
				bDidWeSucceed &= deleteAFile(fiUserSavedReportDirectory.getCanonicalPath() + File.separator + URLDecoder.decode(strarrListOfReportDefinitionNames[iLoopCounter],"UTF-8")+ "_" + strarrListOfReportDefinitionMetrics[iLoopCounter]+ "&" + strarrListOfReportDefinitionCreationTime[iLoopCounter] + ".txt");
				// The second metadata file ends in "_Parameters.txt". Because &= does not
				// short-circuit, every delete runs even after an earlier one failed.
				bDidWeSucceed &= deleteAFile(fiUserSavedReportDirectory.getCanonicalPath() + File.separator + URLDecoder.decode(strarrListOfReportDefinitionNames[iLoopCounter],"UTF-8")+ "_" + strarrListOfReportDefinitionMetrics[iLoopCounter]+ "&" + strarrListOfReportDefinitionCreationTime[iLoopCounter] + "_Parameters.txt");

			}

			// Logged once per request, however many reports failed.
			if(false == bDidWeSucceed) {

				st_logger.error("CRALUR0012E :- One or more files could not be deleted. Refresh the page to get the latest status.");

			}

			// reset discards any buffered headers and body, so the body holds only the flag.
			response.reset();

			response.setContentType("text/plain");

			PrintWriter objServletResponseWriter = response.getWriter();
			objServletResponseWriter.print(new Boolean(bDidWeSucceed).toString());
			objServletResponseWriter.close();

		}
		catch (Exception ex) {

			st_logger.error("An unknown error has occurred.");
			st_logger.error(ex.getMessage(), ex);
			// The "false" body is written only if nothing was committed yet; otherwise the client
			// keeps what was already sent.
			if(false == response.isCommitted()) {

				response.reset();
				response.setContentType("text/plain");
				PrintWriter objServletResponseWriter = response.getWriter();
				objServletResponseWriter.print(Boolean.FALSE.toString());
				objServletResponseWriter.close();

			}

		}

		st_logger.trace("Leaving the method");

	}

	/**
	 * This method deletes all the data files related to a given report. The user's folder combined with the
	 * report's name, its metric and its creation time identify a report when it is either exported or saved.
	 * So, those collectively constitute the prefix of the data files that need to be deleted.
	 * @return Tells whether all the files were deleted or not.
	 */
	private synchronized boolean deleteDataFiles(String strUsername,String strReportType,String strReportDefinitionName, String strReportDefinitionMetric, String strReportDefinitionCreationTime) {

		// The first delete overwrites this initial value. Any exception sets it back to false, but
		// files already removed stay deleted.
		boolean bIsFileDeleted = false;

		try {

			st_logger.trace("Entering the method");

			// Rebuilds the same folder as doPost from the already decoded username and report
			// type, so the two path builders must stay in step.
			String strPathToTheSavedReportsFolder = ARTUtilities.homePath + "/Reports/SavedReportData";
			strPathToTheSavedReportsFolder = strPathToTheSavedReportsFolder + File.separator;

			if(strReportType.equals("1")) {

				strPathToTheSavedReportsFolder = strPathToTheSavedReportsFolder + "Manual";

			}
			else{

				strPathToTheSavedReportsFolder = strPathToTheSavedReportsFolder + "Scheduled";

			}

			strPathToTheSavedReportsFolder = strPathToTheSavedReportsFolder + File.separator;

			strPathToTheSavedReportsFolder = strPathToTheSavedReportsFolder + strUsername;

			// Each path below is the canonical folder, a separator, the prefix and a fixed suffix.
			// With prefix "Sales_Usage&42" the first one is "Sales_Usage&42_Attachment.csv".
			File fiUserReportDataDirectory = new File(strPathToTheSavedReportsFolder);

			/**
			 * Delete the CSV files first
			 */
			bIsFileDeleted = deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_" + strReportDefinitionMetric + "&" + strReportDefinitionCreationTime + "_Attachment.csv");

			/**
			 * Delete the JSON files next
			 */
			bIsFileDeleted &= deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_" + strReportDefinitionMetric + "&" + strReportDefinitionCreationTime + ".json");
			// Each format has its own fixed suffix; a missing file counts as deleted, so formats
			// never produced for a report do not fail the result.
			bIsFileDeleted &= deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_" + strReportDefinitionMetric + "&" + strReportDefinitionCreationTime + "_Attachment.json");

			/**
			 * Delete the PDF files next
			 */
			bIsFileDeleted &= deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_" + strReportDefinitionMetric + "&" + strReportDefinitionCreationTime + "_Attachment.pdf");

			/**
			 * Delete the XML files
			 */
			bIsFileDeleted &= deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_" + strReportDefinitionMetric + "&" + strReportDefinitionCreationTime + ".xml");
			bIsFileDeleted &= deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_" + strReportDefinitionMetric + "&" + strReportDefinitionCreationTime + "_Attachment.xml");

			/**
			 * Delete the TSV files
			 */
			bIsFileDeleted &= deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_" + strReportDefinitionMetric + "&" + strReportDefinitionCreationTime + "_Attachment.tsv");

			/**
			 * Delete the image file.
			 */
			String strPathToImageFile = ARTUtilities.homePath + File.separator + "Reports" + File.separator + "Images" + File.separator;
			// The image lives in the shared Reports/Images folder, not the user's folder, so it is
			// found by the prefix alone.
			strPathToImageFile = strPathToImageFile + File.separator + strReportDefinitionName + "_" + strReportDefinitionMetric + "&" + strReportDefinitionCreationTime + ".png";
			bIsFileDeleted &= deleteAFile(strPathToImageFile);

			// Only the exact, case-sensitive metric "Chargeback" adds these extra files. They are
			// the Group, Product and User level exports in csv, json, xml and tsv, plus a
			// presentation json and a zip. Each extra name uses the report name and creation time
			// but not the "_metric" part of the prefix.
			if(strReportDefinitionMetric.equals("Chargeback")) {

				bIsFileDeleted &= deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_Presentation_Chargebac&" + strReportDefinitionCreationTime + ".json");

				bIsFileDeleted &= deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_Group_Level_Chargeback&" + strReportDefinitionCreationTime + "_Attachment.csv");
				bIsFileDeleted &= deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_Product_Level_Chargeback&" + strReportDefinitionCreationTime + "_Attachment.csv");
				bIsFileDeleted &= deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_User_Level_Chargeback&" + strReportDefinitionCreationTime + "_Attachment.csv");

				bIsFileDeleted &= deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_Group_Level_Chargeback&" + strReportDefinitionCreationTime + "_Attachment.json");
				bIsFileDeleted &= deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_Product_Level_Chargeback&" + strReportDefinitionCreationTime + "_Attachment.json");
				bIsFileDeleted &= deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_User_Level_Chargeback&" + strReportDefinitionCreationTime + "_Attachment.json");

				bIsFileDeleted &= deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_Group_Level_Chargeback&" + strReportDefinitionCreationTime + ".xml");
				bIsFileDeleted &= deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_Product_Level_Chargeback&" + strReportDefinitionCreationTime + ".xml");
				bIsFileDeleted &= deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_User_Level_Chargeback&" + strReportDefinitionCreationTime + ".xml");
				bIsFileDeleted &= deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_Group_Level_Chargeback&" + strReportDefinitionCreationTime + "_Attachment.xml");
				bIsFileDeleted &= deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_Product_Level_Chargeback&" + strReportDefinitionCreationTime + "_Attachment.xml");
				bIsFileDeleted &= deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_User_Level_Chargeback&" + strReportDefinitionCreationTime + "_Attachment.xml");

				bIsFileDeleted &= deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_Group_Level_Chargeback&" + strReportDefinitionCreationTime + "_Attachment.tsv");
				bIsFileDeleted &= deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_Product_Level_Chargeback&" + strReportDefinitionCreationTime + "_Attachment.tsv");
				bIsFileDeleted &= deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_User_Level_Chargeback&" + strReportDefinitionCreationTime + "_Attachment.tsv");

				// The zip uses "_Chargeback&time" with no level part.
				bIsFileDeleted &= deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_Chargeback&" + strReportDefinitionCreationTime + ".zip");

			}

		}
		catch (Exception e) {

			st_logger.error("An unknown error has occurred.");
			st_logger.error(e.getMessage(), e);
			bIsFileDeleted = false;

		}

		st_logger.trace("Leaving the method");

		return bIsFileDeleted;

	}

	/**
	 * Tells whether the named file lies directly inside the given folder.
	 */
	private boolean isInsideFolder(File fiFolder, String strFileName) throws IOException {

		// Both sides are made canonical, so ".." parts and symbolic links are resolved before
		// comparing. For example, folder /d/u1 with name "../u2/x" resolves to /d/u2/x, whose
		// parent /d/u2 differs, so the result is false. A name "a/b" has parent /d/u1/a and is
		// also rejected.
		File fiCanonicalFolder = fiFolder.getCanonicalFile();
		File fiCanonicalFile = new File(fiCanonicalFolder, strFileName).getCanonicalFile();
		// Only a direct child passes; a file in a subfolder is rejected.
		return fiCanonicalFolder.equals(fiCanonicalFile.getParentFile());

	}

	/**
	 * This method deletes the file whose absolute path has been supplied as input.
	 * @return Tells whether a file was deleted or not; a file that does not exist counts as deleted.
	 */
	private synchronized boolean deleteAFile(String strCanonicalPathToFile) {

		boolean bIsFileDeleted = false;
		
		try {

			st_logger.trace("Entering the method");
			// The path passes through ARTUtilities.validateFilePath before use. Any exception from
			// it or from the delete is logged, and the result is false.
			File fiFileToBeDeleted = new File(ARTUtilities.validateFilePath(strCanonicalPathToFile));
			st_logger.trace("The file to be deleted is :- " + strCanonicalPathToFile);

			// An absent file returns true at once, so deleting a report twice, or a format it
			// never had, is not a failure.
			if(!fiFileToBeDeleted.exists())
			{
				st_logger.trace("Leaving the method");
				return true;
			}

			// delete returns false when the file exists but cannot be removed.
			bIsFileDeleted = fiFileToBeDeleted.delete();
			st_logger.trace("The File Deletion Status is :- " + bIsFileDeleted);

		}
		catch (Exception e) {

			st_logger.error("An unknown error has occurred.");
			st_logger.error(e.getMessage(), e);
			bIsFileDeleted = false;

		}

		st_logger.trace("Leaving the method");

		return bIsFileDeleted;

	}

}
