package com.ibm.rcl.reporting.util;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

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

@Controller
@RequestMapping(value =
{ "/reporting/servlets/GetSavedReportNames" })
public class GetSavedReportNames extends HttpServlet
{
	/**
	 * environment
	 */
	@Autowired
	@Resource
	private Environment			environment;
	/**
	 * Generated serial version UID for the Servlet</br>
	 */
	private static final long	serialVersionUID	= 1L;

	/**
	 * Doget.
	 *
	 * @param request
	 *            the request
	 * @param response
	 *            the response
	 * @throws ServletException
	 *             the servlet exception
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	@RequestMapping(method =
	{ RequestMethod.GET })
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		try
		{
			st_logger.trace("Entering the method");

			// Check which user is making this request
			// So that you can return the saved reports only for that particular user
			ArrayList<String> strarrListOfReportDefinitionsNames = new ArrayList<String>();
			ArrayList<String> strarrListOfReportDefinitionMetrics = new ArrayList<String>();
			ArrayList<String> strarrListOfReportDefinitionsCreationTime = new ArrayList<String>();
			ArrayList<String> strarrListOfReportDefinitionsTypes = new ArrayList<String>();

			String strUsername = request.getSession().getAttribute("Username").toString();

			// Get the details of the manually saved reports
			GetDetailsOfReportDefinitions(1, strUsername, strarrListOfReportDefinitionsNames,
					strarrListOfReportDefinitionMetrics, strarrListOfReportDefinitionsCreationTime,
					strarrListOfReportDefinitionsTypes);

			// Get the details of the scheduled reports
			GetDetailsOfReportDefinitions(2, strUsername, strarrListOfReportDefinitionsNames,
					strarrListOfReportDefinitionMetrics, strarrListOfReportDefinitionsCreationTime,
					strarrListOfReportDefinitionsTypes);

			// Part for sending the results back to the client
			// First reset the response
			response.reset();

			// Set the Content-Type
			response.setContentType("application/xml");
			response.setCharacterEncoding("UTF-8");
			// Expire the caching of the response
			response.addHeader("Pragma", "no-cache");
			response.addHeader("Cache-Control", "no-cache");
			response.addHeader("Cache-Control", "must-revalidate");

			// Print the contents to the client
			StringWriter objServletResponseWriter = new StringWriter();
			objServletResponseWriter.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			// Create the root element
			objServletResponseWriter.append("<report_definitions>");
			// Now add the names of the Saved Reports to the XML document
			for (int iLoopCounter = 0; iLoopCounter < strarrListOfReportDefinitionsNames.size(); iLoopCounter++)
			{
				// Not to send back the report definitions of Peak Denial report
				if (!(strarrListOfReportDefinitionMetrics.get(iLoopCounter).equalsIgnoreCase("Peak Denial")))
				{
					objServletResponseWriter.append("<names>");
					objServletResponseWriter.append("<name>");
					objServletResponseWriter.append(
							URLEncoder.encode(strarrListOfReportDefinitionsNames.get(iLoopCounter), "UTF-8"));
					objServletResponseWriter.append("</name>");
					objServletResponseWriter.append("<metric>");
					objServletResponseWriter.append(strarrListOfReportDefinitionMetrics.get(iLoopCounter));
					objServletResponseWriter.append("</metric>");
					objServletResponseWriter.append("<creation_time>");
					objServletResponseWriter.append(strarrListOfReportDefinitionsCreationTime.get(iLoopCounter));
					objServletResponseWriter.append("</creation_time>");

					objServletResponseWriter.append("<type>");
					objServletResponseWriter.append(strarrListOfReportDefinitionsTypes.get(iLoopCounter));
					objServletResponseWriter.append("</type>");
					objServletResponseWriter.append("</names>");
				}
			}
			objServletResponseWriter.append("</report_definitions>");
			st_logger.debug("The following response is ready to be sent back to the client :- ");
			st_logger.debug(objServletResponseWriter.toString());
			PrintWriter objResponseWriter = response.getWriter();
			objResponseWriter.append(objServletResponseWriter.toString());
			objResponseWriter.close();
		} catch (SecurityException se)
		{
			st_logger.error("A Security Manager prevents reading the files in the directory.");
			st_logger.error(se.getMessage(), se);
			// Set the status of the response to server error i.e. 500
			response.setStatus(500);
		} catch (Exception e)
		{
			st_logger.error("An unknown error has occurred.");
			st_logger.error(e.getMessage(), e);
			// Set the status of the response to server error i.e. 500
			response.setStatus(500);
		}

		st_logger.trace("Leaving the method");
	}

	// Get the details of the manually saved reports (1) or of the scheduled reports (2) of the user
	public void GetDetailsOfReportDefinitions(int iTypeOfReportDefinitions, String strUsername,
			ArrayList<String> strarrListOfReportDefinitionsNames, ArrayList<String> strarrListOfReportDefinitionMetrics,
			ArrayList<String> strarrListOfReportDefinitionsCreationTime,
			ArrayList<String> strarrListOfReportDefinitionsTypes) throws Exception
	{
		try
		{
			st_logger.trace("Entering the method");

			// Take the names of the files from the SavedReportData
			File fiSavedReportsDirectory = null;

			if (1 == iTypeOfReportDefinitions)
			{
				fiSavedReportsDirectory = new File(environment.getProperty("RCLADMIN_HOME")
						+ "/Reports/SavedReportData/Manual/" + strUsername);
				st_logger.trace("Creating/Updating the User's directory inside the Queries directory inside the Reports directory");

			} else if (2 == iTypeOfReportDefinitions)
			{
				fiSavedReportsDirectory = new File(environment.getProperty("RCLADMIN_HOME")
						+ "/Reports/SavedReportData/Scheduled/" + strUsername);
				st_logger.trace("Creating/Updating the User's directory inside the Schedules directory inside the Reports directory");
			}

			// If the directory does not exist then just return
			if (!fiSavedReportsDirectory.exists())
			{
				return;
			}
			// else, we will list the names of the files and read them
			ArrayList<String> strarrListOfReportFileNames = new ArrayList<String>();
			for (File fiSavedReport : fiSavedReportsDirectory.listFiles())
			{
				// Skip the Parameters files and take only the text files
				if (fiSavedReport.isFile() && !(fiSavedReport.getName().contains("Parameters"))
						&& fiSavedReport.getName().contains(".txt"))
				{
					strarrListOfReportFileNames.add(fiSavedReport.getName());
				}
			}

			// Sorting the report file names
			Collections.sort(strarrListOfReportFileNames);

			// Now add the names of the saved reports to the ArrayLists
			for (int iLoopCounter = 0; iLoopCounter < strarrListOfReportFileNames.size(); iLoopCounter++)
			{
				// File name format:- <Name>_<Metric>&<CreationTime>.txt
				String strReportFileName = strarrListOfReportFileNames.get(iLoopCounter).substring(0,
						strarrListOfReportFileNames.get(iLoopCounter).indexOf(".txt"));

				String strReportName = strReportFileName.substring(0, strReportFileName.lastIndexOf("_"));
				String strMetricAndCreationTime = strReportFileName.substring(strReportFileName.lastIndexOf("_") + 1);
				String strMetric = strMetricAndCreationTime.substring(0, strMetricAndCreationTime.lastIndexOf("&"));
				String strCreationTime = strMetricAndCreationTime
						.substring(strMetricAndCreationTime.lastIndexOf("&") + 1);

				st_logger.debug("The name of the saved report is :- " + strarrListOfReportFileNames.get(iLoopCounter));

				strarrListOfReportDefinitionsNames.add(strReportName);
				strarrListOfReportDefinitionMetrics.add(strMetric);
				strarrListOfReportDefinitionsCreationTime.add(strCreationTime);
				if (1 == iTypeOfReportDefinitions)
					strarrListOfReportDefinitionsTypes.add("N");
				else
					strarrListOfReportDefinitionsTypes.add("S");
			}
		} catch (Exception e)
		{
			st_logger.error("An unknown error has occurred.");
			st_logger.error(e.getMessage(), e);
			throw e;
		}

		st_logger.trace("Leaving the method");
	}

	/**
	 * Define the logger for this class
	 */
	private static final Logger st_logger = LogManager.getLogger(GetSavedReportNames.class);
}
