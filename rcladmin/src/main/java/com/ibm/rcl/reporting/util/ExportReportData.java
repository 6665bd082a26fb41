/*
 * Sends one saved or exported report file to the browser as a download. doGet picks a base folder
 * under the RCLADMIN_HOME property: Reports/Data when ReportType is absent, SavedReportData/Manual
 * for "1", and SavedReportData/Scheduled otherwise. It appends the session Username and creates
 * the folders. It then splits the requested Name into name, metric, creation time and extension,
 * sets a Content-Disposition filename from them, and builds the disk path with a "_Parameters",
 * "_Attachment" or no suffix. Finally it copies the file to the response in 1024-byte chunks.
 */
package com.ibm.rcl.reporting.util;

import com.ibm.rcl.utilities.ARTUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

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
 * This class enables users to export the data of a report either manual or scheduled.
 */
@Controller
@RequestMapping(value="/reporting/servlets/ExportReportData")
public class ExportReportData extends HttpServlet {

	/**
	 * Supplies RCLADMIN_HOME, the root of every folder used below.
	 */
	@Autowired
	@Resource
	private Environment environment;
	
	private static final long serialVersionUID = 1L;
	private static final Logger st_logger = LogManager.getLogger(ExportReportData.class);
	
	/**
	 * Extracts the encoded name of the data file that is to be downloaded and uses the download name as the key to get data out
	 * of the file corresponding to that download name. Then uses the HttpServletResponse's OutputStream to write out data
	 * to the user browser. The Response's Content Disposition header is set to the name requested by the user.
	 */
	@RequestMapping(method=RequestMethod.GET)
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		try {

			st_logger.trace("Entering the method");
			String strReportType = null;
			// ReportType is optional. Its presence changes both the base folder and the name of
			// .txt files.
			if(null != request.getParameter("ReportType")) {

				strReportType = URLDecoder.decode(request.getParameter("ReportType"),"UTF-8");
				
			}

			st_logger.trace("Creating/Updating the Data directory inside the Reports directory");
			File fiReportsDirectory=null;

			if(null != strReportType)
			{

				if(strReportType.equals("1"))
				{

					fiReportsDirectory = new File(environment.getProperty("RCLADMIN_HOME") + "/Reports/SavedReportData/Manual");

				}
				else
				{

					fiReportsDirectory = new File(environment.getProperty("RCLADMIN_HOME") + "/Reports/SavedReportData/Scheduled");

				}

				// mkdirs creates any missing folders on every request, and its result is not
				// checked.
				fiReportsDirectory.mkdirs();

			}
			else
			{

				fiReportsDirectory = new File(environment.getProperty("RCLADMIN_HOME") + "/Reports/Data");
				fiReportsDirectory.mkdirs();

			}

			st_logger.trace("Creating/Updating the User's directory inside the Data directory inside the Reports directory");
			// Unlike the delete servlet, the Username is used here without URL-decoding.
			File fiUserDirectory = new File(fiReportsDirectory.getCanonicalPath() + File.separator + request.getSession().getAttribute("Username").toString());
			fiUserDirectory.mkdirs();
			
			// For example, Name "Sales Report_Usage&42.csv" gives extension ".csv" (from the first
			// '.'), creation time "&42" (from the last '&'), metric "_Usage" (from the last '_')
			// and base name "Sales Report". A Name with no '.' or no '&' makes substring throw,
			// which leads to status 500.
			String strFileNameWithExtension = URLDecoder.decode(ARTUtilities.validateName(request.getParameter("Name")),"UTF-8");
			String strFileExtension = strFileNameWithExtension.substring(strFileNameWithExtension.indexOf('.'));
			strFileNameWithExtension = strFileNameWithExtension.substring(0, strFileNameWithExtension.indexOf('.'));
			String strFileCreationTime = strFileNameWithExtension.substring(strFileNameWithExtension.lastIndexOf('&'));
			strFileNameWithExtension = strFileNameWithExtension.substring(0, strFileNameWithExtension.lastIndexOf('&'));

			String strFileMetric = null;
			String strFileNameToDownload = "";
			if(-1 != strFileNameWithExtension.lastIndexOf('_')) {
				strFileMetric = strFileNameWithExtension.substring(strFileNameWithExtension.lastIndexOf('_'));
				strFileNameWithExtension = strFileNameWithExtension.substring(0, strFileNameWithExtension.lastIndexOf('_'));
				strFileNameToDownload = URLEncoder.encode(strFileNameWithExtension,"UTF-8");
				// URLEncoder turns spaces into "+", but a filename* value needs "%20". For
				// example, "Sales Report" becomes "Sales%20Report".
				strFileNameToDownload = strFileNameToDownload.replaceAll("\\+","%20");
			}
			else {
				// With no '_', the whole remainder is the metric and the download name stays
				// empty.
				strFileMetric = strFileNameWithExtension;
			}

			response.setCharacterEncoding("UTF-8");
			response.setContentType("application/download");
			// With the example above, the header filename is "Sales%20Report_Usage&42.csv".
			response.setHeader("Content-Disposition", "attachment; filename*=UTF-8''" + strFileNameToDownload + strFileMetric.replaceAll(" ","%20") + strFileCreationTime + strFileExtension);
			st_logger.debug("Content-Disposition : attachment; filename*=UTF-8''" + strFileNameToDownload + strFileMetric.replaceAll(" ","%20") + strFileCreationTime + strFileExtension);


			String strPathToReportDataFile = null;
      // A .txt request reads "_Parameters.txt" when ReportType is present and the plain .txt name
      // otherwise. Every other extension reads the "_Attachment" file, for example "Sales
      // Report_Usage&42_Attachment.csv".
      if(strFileExtension.contains("txt")) {
      	if(null != strReportType) {
					// Decoding the encoded download name recovers the original base name for the
					// disk path.
					strPathToReportDataFile = fiUserDirectory.getCanonicalPath() + File.separator + URLDecoder.decode(strFileNameToDownload,"UTF-8") + strFileMetric + strFileCreationTime + "_Parameters" + strFileExtension;
				}
				else {
					strPathToReportDataFile = fiUserDirectory.getCanonicalPath() + File.separator + URLDecoder.decode(strFileNameToDownload,"UTF-8") + strFileMetric + strFileCreationTime  + strFileExtension;
				}
      }
      else {
      	strPathToReportDataFile = fiUserDirectory.getCanonicalPath() + File.separator + URLDecoder.decode(strFileNameToDownload,"UTF-8") + strFileMetric + strFileCreationTime + "_Attachment" + strFileExtension;
      }
			st_logger.debug("The absolute path to the report data directory is as follows." + strPathToReportDataFile);

			// The path goes through ARTUtilities.validateFilePath. A missing file throws and leads
			// to status 500.
			try (FileInputStream fisReportData = new FileInputStream(ARTUtilities.validateFilePath(strPathToReportDataFile))) {

			int iNoOfBytesRead = 0;
			byte[] byBytesRead = new byte[1024];

			OutputStream osResponse = response.getOutputStream();

			while((iNoOfBytesRead = fisReportData.read(byBytesRead)) != -1) {

				osResponse.write(byBytesRead, 0, iNoOfBytesRead);

			}

			osResponse.flush();
			osResponse.close();
			fisReportData.close();
			}

		}catch(Exception ex) {

			st_logger.error("CRALUR0010E :- A file containing exported data could not be created.");
			st_logger.error(ex.getMessage(), ex);
			// The Content-Disposition and content type set earlier are not cleared on this path.
			response.setStatus(500);				

		}

		st_logger.trace("Leaving the method");

	}

}
