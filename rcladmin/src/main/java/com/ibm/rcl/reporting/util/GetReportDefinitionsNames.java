package com.ibm.rcl.reporting.util;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.ArrayList;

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
{ "/reporting/servlets/GetReportDefinitionsNames" })
public class GetReportDefinitionsNames extends HttpServlet
{
	/**
	 * environment
	 */
	@Autowired
	@Resource
	private Environment			environment;
	/**
	 * Generated serial version UID for the Servlet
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
			ArrayList<Long> larrListOfReportDefinitionsModificationTime = new ArrayList<Long>();
			ArrayList<String> strarrListOfReportDefinitionsTypes = new ArrayList<String>();
			ArrayList<String> strarrListOfReportDefinitionsStatuses = new ArrayList<String>();

			String strUsername = request.getSession().getAttribute("Username").toString();

			// Get the details of the report definitions
			GetDetailsOfReportDefinitions(1, strUsername, strarrListOfReportDefinitionsNames,
					strarrListOfReportDefinitionMetrics, strarrListOfReportDefinitionsCreationTime,
					larrListOfReportDefinitionsModificationTime, strarrListOfReportDefinitionsTypes,
					strarrListOfReportDefinitionsStatuses);

			// Get the details of the scheduled reports
			GetDetailsOfReportDefinitions(2, strUsername, strarrListOfReportDefinitionsNames,
					strarrListOfReportDefinitionMetrics, strarrListOfReportDefinitionsCreationTime,
					larrListOfReportDefinitionsModificationTime, strarrListOfReportDefinitionsTypes,
					strarrListOfReportDefinitionsStatuses);

			// Part for sending the results to the client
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
			PrintWriter objServletResponseWriter = response.getWriter();
			objServletResponseWriter.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			// Create the root element
			objServletResponseWriter.append("<report_definitions>");
			// Now add the names of the report definitions to the XML document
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

					objServletResponseWriter.append("<modification_time>");
					objServletResponseWriter.append(larrListOfReportDefinitionsModificationTime.get(iLoopCounter).toString());
					objServletResponseWriter.append("</modification_time>");

					objServletResponseWriter.append("<type>");
					objServletResponseWriter.append(strarrListOfReportDefinitionsTypes.get(iLoopCounter));
					objServletResponseWriter.append("</type>");

					objServletResponseWriter.append("<status>");
					objServletResponseWriter.append(strarrListOfReportDefinitionsStatuses.get(iLoopCounter));
					objServletResponseWriter.append("</status>");

					objServletResponseWriter.append("</names>");
				}
			}
			objServletResponseWriter.append("</report_definitions>");
			st_logger.trace("The following response is ready to be sent back to the client :- ");
			objServletResponseWriter.close();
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

	// Get the details of the report definitions (1) or of the scheduled reports (2) of the user
	public void GetDetailsOfReportDefinitions(int iTypeOfReportDefinitions, String strUsername,
			ArrayList<String> strarrListOfReportDefinitionsNames, ArrayList<String> strarrListOfReportDefinitionMetrics,
			ArrayList<String> strarrListOfReportDefinitionsCreationTime,
			ArrayList<Long> larrListOfReportDefinitionsModificationTime,
			ArrayList<String> strarrListOfReportDefinitionsTypes, ArrayList<String> strarrListOfReportDefinitionsStatuses)
			throws Exception
	{
		try
		{
			st_logger.trace("Entering the method");

			// Take the names of the files from the QueryStore
			File fiSavedQueriesDirectory = null;

			if (1 == iTypeOfReportDefinitions)
			{
				fiSavedQueriesDirectory = new File(
						environment.getProperty("RCLADMIN_HOME") + "/Reports/Definitions/" + strUsername);
				st_logger.trace("Creating/Updating the User's directory inside the Queries directory inside the Reports directory");

			} else if (2 == iTypeOfReportDefinitions)
			{
				fiSavedQueriesDirectory = new File(
						environment.getProperty("RCLADMIN_HOME") + "/Reports/Schedules/" + strUsername);
				st_logger.trace("Creating/Updating the User's directory inside the Schedules directory inside the Reports directory");
			}

			// If the directory does not exist then just return
			if (!fiSavedQueriesDirectory.exists())
			{
				return;
			}
			// else, we will list the names of the files and read them
			for (File fiSavedQuery : fiSavedQueriesDirectory.listFiles())
			{
				// Check if the represents a file
				if (fiSavedQuery.isFile())
				{
					if (1 == iTypeOfReportDefinitions)
					{
						// File name format:- <Name>_<Metric>&<CreationTime>.xml
						String strQueryFileName = fiSavedQuery.getName().substring(0,
								fiSavedQuery.getName().indexOf(".xml"));

						String strQueryName = strQueryFileName.substring(0, strQueryFileName.lastIndexOf("_"));
						String strMetricAndCreationTime = strQueryFileName
								.substring(strQueryFileName.lastIndexOf("_") + 1);
						String strMetric = strMetricAndCreationTime.substring(0,
								strMetricAndCreationTime.lastIndexOf("&"));
						String strCreationTime = strMetricAndCreationTime
								.substring(strMetricAndCreationTime.lastIndexOf("&") + 1);

						st_logger.debug("The name of the report definition is :- " + fiSavedQuery.getName());

						strarrListOfReportDefinitionsNames.add(strQueryName);
						strarrListOfReportDefinitionMetrics.add(strMetric);
						strarrListOfReportDefinitionsCreationTime.add(strCreationTime);
						larrListOfReportDefinitionsModificationTime.add(fiSavedQuery.lastModified());
						strarrListOfReportDefinitionsTypes.add("N");
						strarrListOfReportDefinitionsStatuses.add("NA");
					} else if (2 == iTypeOfReportDefinitions)
					{
						// File name format:- <Name>_<Metric>===<Status>&<CreationTime>.xml
						String strQueryFileName = fiSavedQuery.getName().substring(0,
								fiSavedQuery.getName().indexOf(".xml"));

						String strQueryName = strQueryFileName.substring(0, strQueryFileName.lastIndexOf("_"));
						String strMetricStatusAndCreationTime = strQueryFileName
								.substring(strQueryFileName.lastIndexOf("_") + 1);
						String strMetric = strMetricStatusAndCreationTime.substring(0,
								strMetricStatusAndCreationTime.indexOf("==="));
						String strStatusAndCreationTime = strMetricStatusAndCreationTime
								.substring(strMetricStatusAndCreationTime.indexOf("===") + 3);
						String strStatus = strStatusAndCreationTime.substring(0, strStatusAndCreationTime.indexOf("&"));
						String strCreationTime = strStatusAndCreationTime
								.substring(strStatusAndCreationTime.indexOf("&") + 1);

						st_logger.debug("The name of the report definition is :- " + fiSavedQuery.getName());

						strarrListOfReportDefinitionsNames.add(strQueryName);
						strarrListOfReportDefinitionMetrics.add(strMetric);
						strarrListOfReportDefinitionsCreationTime.add(strCreationTime);
						larrListOfReportDefinitionsModificationTime.add(fiSavedQuery.lastModified());
						strarrListOfReportDefinitionsTypes.add("S");
						strarrListOfReportDefinitionsStatuses.add(strStatus);
					}
				}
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
	private static final Logger st_logger = LogManager.getLogger(GetReportDefinitionsNames.class);
}
