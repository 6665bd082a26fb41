/*
 * Deletes a user's saved report definitions, their schedule files and the data files produced for
 * them, in answer to a POST whose query string lists the reports. doPost reads four parallel
 * "!!!"-separated lists: names, metrics, creation times and schedule statuses. It builds a file
 * name from the entries at each position and checks it with isInsideDirectory before passing it to
 * deleteAFile. deleteDataFiles removes that report's data, attachment and image files. The reply
 * is the plain text "true" unless a definition or schedule path falls outside its directory, or
 * its file exists but cannot be deleted, or an exception occurs, in which case it is "false".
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
 * Spring routes POST requests on this path to doPost; the class also extends HttpServlet, so the
 * servlet container can call the same method.
 */
@Controller
@RequestMapping("/reporting/servlets/DeleteReportDefinitionsAndTheirData")
public class DeleteReportDefinitionsAndTheirData extends HttpServlet 
{
	@Autowired
	@Resource
	private Environment environment;
	
	private static final long serialVersionUID = 1;
	

	public DeleteReportDefinitionsAndTheirData() 
	{
		super();
	}


	/**
	 * Expects parameters whose keys contain Names, Metrics, Creation_Time and Schedule_Status,
	 * each with a "!!!"-separated list. Position i in each list describes one report. The metric,
	 * time and status lists must be at least as long as the names list, or an index error replies
	 * "false" after the earlier reports have already been deleted.
	 */
	@RequestMapping(method = RequestMethod.POST)
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		
		try 
		{
			st_logger.trace("Entering the method");
			
			// Each array stays null when its parameter is absent. A missing Names list throws
			// NullPointerException at the first deletion loop, and the reply is "false".
			String strarrListOfReportDefinitionNames[] = null;
			String strarrListOfReportDefinitionMetrics[] = null;
			String strarrListOfReportDefinitionCreationTime[] = null;
			String strarrListOfReportDefinitionScheduleStatus[] = null;
			
			// The whole query string is URL-decoded once before it is split on "&" and "=", so
			// splitting sees values after that first decoding. A request with no query string
			// makes decode throw, and the request ends in the catch block, which replies "false".
			String strListOfParameters[] = URLDecoder.decode(request.getQueryString(), "UTF-8").split("&");
			String strarrCSVOfQueryNames, strarrCSVOfMetricNames, strarrCSVOfCreationTime, strarrCSVOfScheduleStatus;
			for(int iLoopCounter = 0; iLoopCounter < strListOfParameters.length; iLoopCounter++ )
			{
				// Keys are matched by substring and tested in the order Names, Metrics,
				// Creation_Time, Schedule_Status, so a key containing two of these words fills
				// only the first. A later matching parameter replaces the list from an earlier
				// one. Only the text between the first and second "=" is kept, and a pair with no
				// value throws ArrayIndexOutOfBoundsException.
				if( -1 != strListOfParameters[ iLoopCounter ].split("=")[ 0 ].indexOf( "Names" ) )
				{
					// Only the names are decoded again here, and once more per entry when paths
					// are built. For example, "%252541" becomes "%2541", then "%41", and only
					// turns into "A" at the third decoding.
					strarrCSVOfQueryNames = URLDecoder.decode(strListOfParameters[iLoopCounter].split("=")[1], "UTF-8");
					strarrListOfReportDefinitionNames = strarrCSVOfQueryNames.split("!!!");
				}
				else if( -1 != strListOfParameters[ iLoopCounter ].split("=")[ 0 ].indexOf( "Metrics" ) )
				{
					strarrCSVOfMetricNames = strListOfParameters[ iLoopCounter ].split("=")[ 1 ];
					strarrListOfReportDefinitionMetrics = strarrCSVOfMetricNames.split("!!!");
				}
				else if( -1 != strListOfParameters[ iLoopCounter ].split("=")[ 0 ].indexOf( "Creation_Time" ) )
				{
					strarrCSVOfCreationTime = strListOfParameters[ iLoopCounter ].split("=")[ 1 ];
					strarrListOfReportDefinitionCreationTime = strarrCSVOfCreationTime.split("!!!");
				}
				else if( -1 != strListOfParameters[ iLoopCounter ].split("=")[ 0 ].indexOf( "Schedule_Status" ) )
				{
					strarrCSVOfScheduleStatus = strListOfParameters[ iLoopCounter ].split("=")[ 1 ];
					strarrListOfReportDefinitionScheduleStatus = strarrCSVOfScheduleStatus.split("!!!");
				}
			}
			
			// The per-user folder is homePath/Reports/Definitions/<decoded session Username>. A
			// session without a Username attribute throws NullPointerException here, so nothing is
			// deleted and the reply is "false".
			File fiUserReportDefinitionsDirectory = new File(ARTUtilities.homePath + "/Reports/Definitions" + File.separator + URLDecoder.decode(request.getSession().getAttribute("Username").toString(), "UTF-8" ));
			
			boolean bDidWeSucceed = true;
			// First pass: only entries whose status is exactly "NA" have a definition file
			// removed. For name Sales, metric Usage, time 1500, the file is
			// Definitions/<user>/Sales_Usage&1500.xml.
			for(int iLoopCounter = 0; iLoopCounter < strarrListOfReportDefinitionNames.length; iLoopCounter++)
			{
				if( true == strarrListOfReportDefinitionScheduleStatus[ iLoopCounter ].equals( "NA" ) )
				{
					String strPathToDefinitionFile = fiUserReportDefinitionsDirectory.getCanonicalPath() + File.separator + URLDecoder.decode(strarrListOfReportDefinitionNames[iLoopCounter], "UTF-8") + "_" + strarrListOfReportDefinitionMetrics[iLoopCounter] + "&" + strarrListOfReportDefinitionCreationTime[iLoopCounter] + ".xml";
					// A name that resolves outside the user's folder marks the request as failed
					// and skips both the data files and the definition file for that entry.
					if( false == isInsideDirectory( fiUserReportDefinitionsDirectory, strPathToDefinitionFile ) )
					{
						bDidWeSucceed = false;
						continue;
					}
					// The result of deleteDataFiles is ignored, so a failure there never turns the
					// reply to "false". Data files go first, then the definition file.
					deleteDataFiles( URLDecoder.decode(request.getSession().getAttribute("Username").toString(), "UTF-8" ), URLDecoder.decode(strarrListOfReportDefinitionNames[iLoopCounter], "UTF-8"), strarrListOfReportDefinitionMetrics[iLoopCounter], strarrListOfReportDefinitionCreationTime[iLoopCounter]);
					bDidWeSucceed &= deleteAFile(strPathToDefinitionFile);
				}
			}
			
			
			/*
			 * We attempt to delete the corresponding entry from the "Schedules" too.
			 */
			File fiUserScheduledReportDefinitionsDirectory = new File(ARTUtilities.homePath + "/Reports/Schedules" + File.separator + URLDecoder.decode(request.getSession().getAttribute("Username").toString(), "UTF-8" ));
			
			// Second pass: every entry with a non-empty status is handled, "NA" included. For
			// those entries, deleteDataFiles runs a second time and finds the files already gone,
			// which deleteAFile reports as success.
			for(int iLoopCounter = 0; iLoopCounter < strarrListOfReportDefinitionNames.length; iLoopCounter++)
			{
				if( false == strarrListOfReportDefinitionScheduleStatus[ iLoopCounter ].equals( "" ) )
				{
					// The status is part of the name, so Sales, Usage, status NA, time 1500 maps
					// to Schedules/<user>/Sales_Usage===NA&1500.xml.
					String strPathToScheduleFile = fiUserScheduledReportDefinitionsDirectory.getCanonicalPath() + File.separator + URLDecoder.decode(strarrListOfReportDefinitionNames[iLoopCounter], "UTF-8") + "_" + strarrListOfReportDefinitionMetrics[iLoopCounter] + "===" + strarrListOfReportDefinitionScheduleStatus[iLoopCounter] + "&" + strarrListOfReportDefinitionCreationTime[iLoopCounter] + ".xml";
					if( false == isInsideDirectory( fiUserScheduledReportDefinitionsDirectory, strPathToScheduleFile ) )
					{
						bDidWeSucceed = false;
						continue;
					}
					deleteDataFiles( URLDecoder.decode(request.getSession().getAttribute("Username").toString(), "UTF-8" ), URLDecoder.decode(strarrListOfReportDefinitionNames[iLoopCounter], "UTF-8"), strarrListOfReportDefinitionMetrics[iLoopCounter], strarrListOfReportDefinitionCreationTime[iLoopCounter]);
					bDidWeSucceed &= deleteAFile(strPathToScheduleFile);
				}
			}

			// A failure is only logged here; the reply below still carries the result.
			if (false == bDidWeSucceed)
			{
				st_logger.error("CRALUR0012E :- One or more files could not be deleted. Refresh the page to get the latest status.");
			}
			// Reset drops any buffered body and headers, so the client receives only the single
			// word "true" or "false".
			response.reset();
			response.setContentType("text/plain");
			PrintWriter objServletResponseWriter = response.getWriter();
			objServletResponseWriter.print(new Boolean(bDidWeSucceed).toString());
			objServletResponseWriter.close();
		}
		catch (Exception ex)
		{
			// On any exception the error is logged and the reply is "false".
			st_logger.error("An unknown error has occurred.");
			st_logger.error(ex.getMessage(),ex);
			// Once the response is committed, reset would throw IllegalStateException, so in that
			// case no "false" body is written.
			if (false == response.isCommitted())
			{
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
	 * Works in the per-user folder homePath/Reports/Data/<user>. Only the JSON data path is
	 * checked with isInsideDirectory, and if it falls outside, nothing is deleted. Each later step
	 * overwrites the flag, so the returned value is the outcome of the last deletion tried: the
	 * TXT extract, or for Chargeback the user-level TSV. Like deleteAFile, it synchronizes on the
	 * servlet instance, so concurrent requests on the same instance run these deletions one at a
	 * time.
	 */
	private synchronized boolean deleteDataFiles( String strUsername, String strReportDefinitionName, String strReportDefinitionMetric, String strReportDefinitionCreationTime )
	{
		boolean bIsFileDeleted = false;
		try
		{
			st_logger.trace("Entering the method");
			File fiUserReportDataDirectory = new File(ARTUtilities.homePath + "/Reports/Data" + File.separator + strUsername);
			String strPathToRawDataFile = fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_" + strReportDefinitionMetric + "&" + strReportDefinitionCreationTime + ".json";
			if( false == isInsideDirectory( fiUserReportDataDirectory, strPathToRawDataFile ) )
			{
				st_logger.trace("Leaving the method");
				return false;
			}
			/*
			 * Delete the CSV attachment.
			 */
			bIsFileDeleted = deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_" + strReportDefinitionMetric + "&" + strReportDefinitionCreationTime + "_Attachment.csv");
			/*
			 * Delete the raw data in JSON format.
			 */
			bIsFileDeleted = deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_" + strReportDefinitionMetric + "&" + strReportDefinitionCreationTime + ".json");
			
			/*
			 * Delete the JSON attachment.
			 */
			bIsFileDeleted = deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_" + strReportDefinitionMetric + "&" + strReportDefinitionCreationTime + "_Attachment.json");
			/*
			 * Delete the PDF attachment.
			 */
			bIsFileDeleted = deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_" + strReportDefinitionMetric + "&" + strReportDefinitionCreationTime + "_Attachment.pdf");

			/*
			 * Delete the raw data in XML format.
			 */
			bIsFileDeleted = deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_" + strReportDefinitionMetric + "&" + strReportDefinitionCreationTime + ".xml");
			
			/*
			 * Delete the XML attachment.
			 */
			bIsFileDeleted = deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_" + strReportDefinitionMetric + "&" + strReportDefinitionCreationTime + "_Attachment.xml");
				
			/*
			 * Delete the TSV attachment.
			 */
			bIsFileDeleted = deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_" + strReportDefinitionMetric + "&" + strReportDefinitionCreationTime + "_Attachment.tsv");
			
			/*
			 * Delete the PNG image data.
			 */
			String strPathToImageFile = ARTUtilities.homePath + File.separator + "Reports" + File.separator + "Images";
			// Images live in one folder, homePath/Reports/Images, with no per-user subfolder. The
			// PNG path is checked against that folder on its own, and a path outside it is
			// skipped.
			File fiImagesDirectory = new File(strPathToImageFile);
			strPathToImageFile = strPathToImageFile + File.separator + strReportDefinitionName + "_" + strReportDefinitionMetric + "&" + strReportDefinitionCreationTime + ".png";
			if( true == isInsideDirectory( fiImagesDirectory, strPathToImageFile ) )
			{
				bIsFileDeleted = deleteAFile(strPathToImageFile);
			}
			else
			{
				bIsFileDeleted = false;
			}
			
			/*
			 * Delete the TXT extract.
			 */
			bIsFileDeleted = deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_" + strReportDefinitionMetric + "&" + strReportDefinitionCreationTime + ".txt");
			
			/*
			 * Chargeback reports have additional group, product and user level files per report.
			 * So we delete those files too.
			 */
			if( true == strReportDefinitionMetric.equals("Chargeback"))
			{
				/*
				 * Delete the Presentation Layer data for the chargeback reports.
				 */
				bIsFileDeleted = deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_Presentation_Chargebac&" + strReportDefinitionCreationTime + ".json");
				
				// Group, product and user level files share the prefix
				// <name>_<level>_Chargeback&<time>. These files have no metric segment, and each
				// level has CSV, JSON, XML and TSV attachments plus an XML data file.
				bIsFileDeleted = deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_Group_Level_Chargeback&" + strReportDefinitionCreationTime + "_Attachment.csv");
				bIsFileDeleted = deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_Product_Level_Chargeback&" + strReportDefinitionCreationTime + "_Attachment.csv");
				bIsFileDeleted = deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_User_Level_Chargeback&" + strReportDefinitionCreationTime + "_Attachment.csv");
				
				bIsFileDeleted = deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_Group_Level_Chargeback&" + strReportDefinitionCreationTime + "_Attachment.json");
				bIsFileDeleted = deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_Product_Level_Chargeback&" + strReportDefinitionCreationTime + "_Attachment.json");
				bIsFileDeleted = deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_User_Level_Chargeback&" + strReportDefinitionCreationTime + "_Attachment.json");
					
				bIsFileDeleted = deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_Group_Level_Chargeback&" + strReportDefinitionCreationTime + ".xml");
				bIsFileDeleted = deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_Product_Level_Chargeback&" + strReportDefinitionCreationTime + ".xml");
				bIsFileDeleted = deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_User_Level_Chargeback&" + strReportDefinitionCreationTime + ".xml");
					
				bIsFileDeleted = deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_Group_Level_Chargeback&" + strReportDefinitionCreationTime + "_Attachment.xml");
				bIsFileDeleted = deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_Product_Level_Chargeback&" + strReportDefinitionCreationTime + "_Attachment.xml");
				bIsFileDeleted = deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_User_Level_Chargeback&" + strReportDefinitionCreationTime + "_Attachment.xml");
					
				bIsFileDeleted = deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_Group_Level_Chargeback&" + strReportDefinitionCreationTime + "_Attachment.tsv");
				bIsFileDeleted = deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_Product_Level_Chargeback&" + strReportDefinitionCreationTime + "_Attachment.tsv");
				bIsFileDeleted = deleteAFile(fiUserReportDataDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_User_Level_Chargeback&" + strReportDefinitionCreationTime + "_Attachment.tsv");
			}
		}
		catch (Exception e)
		{
			st_logger.error("An unknown error has occurred.");
			st_logger.error(e.getMessage(),e);
			bIsFileDeleted = false;
		}
		st_logger.trace("Leaving the method");
		return bIsFileDeleted;
	}
	
	/**
	 * The path is passed through ARTUtilities.validateFilePath before use. A file that does not
	 * exist counts as deleted and returns true, which makes repeated calls for the same report
	 * harmless. Otherwise it returns the result of File.delete, or false if anything throws.
	 */
	private synchronized boolean deleteAFile(String strCanonicalPathToFile)
	{
		boolean bIsFileDeleted = false;
		try
		{
			st_logger.trace("Entering the method");
			File fiFileToBeDeleted = new File(ARTUtilities.validateFilePath(strCanonicalPathToFile));
			st_logger.trace("The file to be deleted is :- " + strCanonicalPathToFile);
			if(fiFileToBeDeleted.exists() == false)
			{
				st_logger.trace("Leaving the method");
				return true;
			}
			bIsFileDeleted = fiFileToBeDeleted.delete();
			st_logger.trace("The File Deletion Status is :- " + bIsFileDeleted);
		}
		catch (Exception e)
		{
			st_logger.error("An unknown error has occurred.");
			st_logger.error(e.getMessage(), e);
			bIsFileDeleted = false;
		}
		st_logger.trace("Leaving the method");
		return bIsFileDeleted;
	}
	/**
	 * Both sides are made canonical, which resolves "." and ".." segments and symbolic links
	 * before the prefix test. For example, with directory /h/Reports/Data/u, the path
	 * /h/Reports/Data/u/../v/x.json becomes /h/Reports/Data/v/x.json and is rejected. An
	 * IOException from canonicalization propagates to the caller.
	 */
	private static boolean isInsideDirectory(File fiDirectory, String strPathToFile) throws IOException
	{
		String strCanonicalDirectory = fiDirectory.getCanonicalPath();
		// The trailing separator keeps a sibling such as /h/Data/bobby/x from matching
		// /h/Data/bob. It also means the directory itself never counts as inside.
		if( false == strCanonicalDirectory.endsWith( File.separator ) )
		{
			strCanonicalDirectory = strCanonicalDirectory + File.separator;
		}
		return new File(strPathToFile).getCanonicalPath().startsWith(strCanonicalDirectory);
	}
	private static final Logger st_logger = LogManager.getLogger(DeleteReportDefinitionsAndTheirData.class);
}
