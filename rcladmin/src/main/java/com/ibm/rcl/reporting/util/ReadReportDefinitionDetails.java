/*
 * Answers a GET request with the stored details of one report definition of the logged-in user, as
 * a single &-separated plain-text string. doGet builds the definition file's path from the session
 * user name and the Name, Metric and Creation_Time parameters, and refuses any path that leaves
 * the user's definitions folder. It writes validated copies of those three parameters and then
 * appends what ReadDetails reads from the XML file. ReadDetails maps each known child of the root
 * element to one or more keys and lets the locale, offset and time zone request parameters
 * override the stored ones. When an end date or span is stored, it adds effective dates and a
 * localized duration computed through a Utilities object.
 */
package com.ibm.rcl.reporting.util;

import com.ibm.rcl.utilities.ARTUtilities;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Servlet implementation class for Servlet: ReadReportDefinitionDetails
 */
@Controller
@RequestMapping(value = "/reporting/servlets/ReadReportDefinitionDetails")
public class ReadReportDefinitionDetails extends HttpServlet
{
	private static final long	serialVersionUID	= 1L;

	/**
	 * Default constructor.
	 */
	public ReadReportDefinitionDetails()
	{
	}

	/**
	 * See {@link HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)}
	 */
	@RequestMapping(method = RequestMethod.GET)
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{

		try
		{
			st_logger.trace("Entering the method");

			// The per-user folder is Reports/Definitions/<Username> under the home path. A session
			// without a Username attribute fails on toString and ends in the status 500 handler.
			File fiReportQueriesUserDirectory = new File(ARTUtilities.homePath + "/Reports/Definitions" + File.separator + request.getSession().getAttribute("Username").toString());
			st_logger.trace("Creating/Updating the Queries directory inside the Reports directory");
			String strPathToReportDefinitionFile = fiReportQueriesUserDirectory.getCanonicalPath();
			strPathToReportDefinitionFile = strPathToReportDefinitionFile + File.separator;
			// The file name is <Name>_<Metric>&<Creation_Time>.xml, with Name and Metric
			// URL-decoded but Creation_Time used as sent. For example, Name "Q1%20Usage", Metric
			// "Peak" and Creation_Time "1700" give "Q1 Usage_Peak&1700.xml". A missing Name or
			// Metric makes the decode throw, which also ends in status 500.
			strPathToReportDefinitionFile = strPathToReportDefinitionFile + URLDecoder.decode(request.getParameter("Name"), "UTF-8");
			strPathToReportDefinitionFile = strPathToReportDefinitionFile + "_";
			strPathToReportDefinitionFile = strPathToReportDefinitionFile + URLDecoder.decode(request.getParameter("Metric"), "UTF-8");
			strPathToReportDefinitionFile = strPathToReportDefinitionFile + "&";
			strPathToReportDefinitionFile = strPathToReportDefinitionFile + request.getParameter("Creation_Time");
			strPathToReportDefinitionFile = strPathToReportDefinitionFile + ".xml";
			// The full path is resolved and must start with the user folder plus a separator, so a
			// name whose ".." or separators lead outside that folder is refused. Such a request
			// throws and gets status 500.
			if (!new File(strPathToReportDefinitionFile).getCanonicalPath().startsWith(fiReportQueriesUserDirectory.getCanonicalPath() + File.separator))
				throw new IOException("The report definition is not inside the report definitions directory of the user.");
			st_logger.debug("The canonical path to the configuration file for the current report definition is :- " + strPathToReportDefinitionFile);

			// The echoed Name, Metric and Creation_Time come from the raw request parameters
			// passed through the validators, not from the decoded values used for the file name.
			String strReportDefinitionDetails = "Name=" + ARTUtilities.validateName(request.getParameter("Name")) + "&Metric=" + Utilities.validateInput(request.getParameter("Metric")) + "&Creation_Time="
					+ ARTUtilities.validateCreationTime(request.getParameter("Creation_Time"));
			strReportDefinitionDetails = strReportDefinitionDetails + ReadDetails(strPathToReportDefinitionFile, request);
			// The order of these replacements matters. '+' (a space as URLEncoder writes it)
			// becomes a space first, and only then does %2B become '+', so a real plus survives:
			// "a+%2B+b" becomes "a + b". Other escapes such as %26 stay encoded and cannot be read
			// as separators.
			strReportDefinitionDetails = strReportDefinitionDetails.replace('+', ' ');
			strReportDefinitionDetails = strReportDefinitionDetails.replace("%2F", "/");
			strReportDefinitionDetails = strReportDefinitionDetails.replace("%2B", "+");
			strReportDefinitionDetails = strReportDefinitionDetails.replace("%2C", ",");

			response.reset();
			response.setContentType("text/plain");
			response.setCharacterEncoding("UTF-8");
			// The no-cache headers keep clients and proxies from serving an older copy of the
			// details.
			response.addHeader("Pragma", "no-cache");
			response.addHeader("Cache-Control", "no-cache");
			response.addHeader("Cache-Control", "must-revalidate");
			OutputStream objServletResponseStream = response.getOutputStream();
			objServletResponseStream.write(strReportDefinitionDetails.getBytes("UTF-8"), 0, strReportDefinitionDetails.getBytes("UTF-8").length);
			st_logger.debug("The following response is ready to be sent back to the client :- ");
			objServletResponseStream.close();
		}
		catch (Exception e)
		{
			st_logger.error("An unknown error has occurred.");
			st_logger.error(e.getMessage(), e);
			// Any failure ends here with status 500, whether it is a refused path, a missing
			// parameter or an error rethrown by ReadDetails.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		st_logger.trace("Leaving the method");
	}

	/**
	 * The responsibility of this method is to read the stored report definition and build a response of its details, each detail being separated by the & symbol
	 * 
	 * @param strPathToTheReportDefinitionFile
	 *            This is the path to the file where the report definition is stored
	 * @param request
	 *            This is the request passed to this servlet. Its Locale_Code, Offset and TimeZoneID parameters, when present, take precedence over the stored values
	 * @return The method returns the &-separated details of the report definition
	 * @throws Exception
	 *             The method throws an exception if an exception occurs
	 */
	public String ReadDetails(String strPathToTheReportDefinitionFile, HttpServletRequest request) throws Exception
	{
		// This variable is used to store the final output of the method
		String strOutput = "";
		// This is a utilities object
		Utilities objUtilities = new Utilities();
		// Every exception is logged and rethrown below, so doGet decides the response.
		try
		{
			st_logger.trace("Entering the method");

			// The report definition data shall be read from the file that is
			// passed as the parameter to this method
			File fiScheduleDefinitionData = new File(ARTUtilities.validateFilePath(strPathToTheReportDefinitionFile));

			// Building the XML document
			SAXBuilder saxBuilder = new SAXBuilder();
			// IgnoreExternalEntitiesInXML is set as the SAX entity resolver before parsing, so
			// external entities referenced by the file are resolved through it.
			saxBuilder.setEntityResolver(new IgnoreExternalEntitiesInXML());
			Document docReportDefinitionDetails = saxBuilder.build(fiScheduleDefinitionData);
			Element elemCurrentChild = null;

			// The various different children of the root element
			List<Element> liRootChildren = null;
			Element elemRoot = docReportDefinitionDetails.getRootElement();

			liRootChildren = elemRoot.getChildren();
			// Root children are matched by element name and unknown names are skipped. Keys appear
			// in the order the elements appear in the file, and a repeated element yields its key
			// again.
			for (int iLoopCounter = 0; iLoopCounter < liRootChildren.size(); iLoopCounter++)
			{
				elemCurrentChild = liRootChildren.get(iLoopCounter);
				if (elemCurrentChild.getName().equals("description"))
					strOutput = strOutput + "&Description=" + URLEncoder.encode(elemCurrentChild.getText(), "UTF-8");
				else if (elemCurrentChild.getName().equals("metric_flavours"))
					strOutput = strOutput + "&MetricFlavours=" + URLEncoder.encode(elemCurrentChild.getText(), "UTF-8");
				else if (elemCurrentChild.getName().equals("servers"))
				{
					// The children of servers are read in pairs that share one index. An address
					// child gives Server_n with its raw text, and any other child gives
					// UserGivenNames_n with URL-encoded text.
					List<Element> liServersChildren = elemCurrentChild.getChildren();
					int iNoOfLicenseServers = 0;
					for (int iLoopCounter1 = 0; iLoopCounter1 < liServersChildren.size(); iLoopCounter1++)
					{
						elemCurrentChild = liServersChildren.get(iLoopCounter1);
						if (elemCurrentChild.getName().equals("address"))
							strOutput = strOutput + "&Server_" + iNoOfLicenseServers + "=" + elemCurrentChild.getText();
						else
							strOutput = strOutput + "&UserGivenNames_" + iNoOfLicenseServers + "=" + URLEncoder.encode(elemCurrentChild.getText(), "UTF-8");
						// This increment and the loop's own increment move two children per pass.
						// For example, address, name, address gives Server_0, UserGivenNames_0 and
						// Server_1. On the third child the second get runs past the end, and the
						// empty catch absorbs that.
						iLoopCounter1++;
						try
						{
							elemCurrentChild = liServersChildren.get(iLoopCounter1);
							if (elemCurrentChild.getName().equals("address"))
								strOutput = strOutput + "&Server_" + iNoOfLicenseServers + "=" + elemCurrentChild.getText();
							else
								strOutput = strOutput + "&UserGivenNames_" + iNoOfLicenseServers + "=" + URLEncoder.encode(elemCurrentChild.getText(), "UTF-8");
						}
						catch (Exception e)
						{
							// Do nothing. Some flow control logic
						}
						// n counts pairs, not children.
						iNoOfLicenseServers++;
					}
				}
				else if (elemCurrentChild.getName().equals("products"))
				{
					List<Element> liProductsChildren = elemCurrentChild.getChildren();
					for (int iLoopCounter1 = 0; iLoopCounter1 < liProductsChildren.size(); iLoopCounter1++)
					{
						Element elemName = liProductsChildren.get(iLoopCounter1);
						// Product keys use the child position, so three product children give
						// Product_0 to Product_2.
						strOutput = strOutput + "&Product_" + iLoopCounter1 + "=" + URLEncoder.encode(elemName.getText(), "UTF-8");
					}
				}
				else if (elemCurrentChild.getName().equals("color_codes"))
				{
					strOutput = strOutput + "&Color_Codes=" + URLEncoder.encode(elemCurrentChild.getText(), "UTF-8");
					// Both the stored color codes and the form returned by
					// Utilities.reorganizeColorCodes are sent, each URL-encoded.
					strOutput = strOutput + "&Color_Codes_For_Display=" + URLEncoder.encode(Utilities.reorganizeColorCodes(elemCurrentChild.getText()), "UTF-8");
				}
				else if (elemCurrentChild.getName().equals("license_type"))
				{
					List<Element> liTypeChildren = elemCurrentChild.getChildren();
					for (int iLoopCounter1 = 0; iLoopCounter1 < liTypeChildren.size(); iLoopCounter1++)
					{
						Element elemName = liTypeChildren.get(iLoopCounter1);
						// The Type values, like Frequency, the chart values and the date values,
						// are appended without URL encoding.
						strOutput = strOutput + "&Type_" + iLoopCounter1 + "=" + elemName.getText();
					}
				}
				else if (elemCurrentChild.getName().equals("frequency"))
					strOutput = strOutput + "&Frequency=" + elemCurrentChild.getText();
				else if (elemCurrentChild.getName().equals("start_date"))
				{
					// The date texts are kept on objUtilities because the effective-date step
					// after the loop reads them.
					objUtilities.strStartDate = elemCurrentChild.getText();
					strOutput = strOutput + "&Start_Date=" + objUtilities.strStartDate;
				}
				else if (elemCurrentChild.getName().equals("start_date_span"))
				{
					objUtilities.strStartDateSpan = elemCurrentChild.getText();
					strOutput = strOutput + "&Start_Date_Span=" + objUtilities.strStartDateSpan;
				}
				else if (elemCurrentChild.getName().equals("start_date_hops"))
				{
					objUtilities.strStartDateHops = elemCurrentChild.getText();
					strOutput = strOutput + "&Start_Date_Hops=" + objUtilities.strStartDateHops;
				}
				else if (elemCurrentChild.getName().equals("end_date"))
				{
					objUtilities.strEndDate = elemCurrentChild.getText();
					strOutput = strOutput + "&End_Date=" + objUtilities.strEndDate;
				}
				else if (elemCurrentChild.getName().equals("end_date_span"))
				{
					objUtilities.strEndDateSpan = elemCurrentChild.getText();
					strOutput = strOutput + "&End_Date_Span=" + objUtilities.strEndDateSpan;
				}
				else if (elemCurrentChild.getName().equals("end_date_hops"))
				{
					objUtilities.strEndDateHops = elemCurrentChild.getText();
					strOutput = strOutput + "&End_Date_Hops=" + objUtilities.strEndDateHops;
				}
				else if (elemCurrentChild.getName().equals("chargeback_groups"))
				{
					List<Element> liChargebackGroupsChildren = elemCurrentChild.getChildren();
					// Children are read as UUID/name pairs, and both keys use the position of the
					// UUID child. Two groups therefore give Chargeback_Group_UUID_0,
					// Chargeback_Group_Name_0, Chargeback_Group_UUID_2 and
					// Chargeback_Group_Name_2. With an odd count the get of the name runs past the
					// end, and that exception is rethrown.
					for (int iLoopCounter1 = 0; iLoopCounter1 < liChargebackGroupsChildren.size(); iLoopCounter1 = iLoopCounter1 + 2)
					{
						Element elemUUID = liChargebackGroupsChildren.get(iLoopCounter1);
						strOutput = strOutput + "&Chargeback_Group_UUID_" + iLoopCounter1 + "=" + URLEncoder.encode(elemUUID.getText(), "UTF-8");
						Element elemName = liChargebackGroupsChildren.get(iLoopCounter1 + 1);
						strOutput = strOutput + "&Chargeback_Group_Name_" + iLoopCounter1 + "=" + URLEncoder.encode(elemName.getText(), "UTF-8");
					}
				}
				else if (elemCurrentChild.getName().equals("chart_type"))
					strOutput = strOutput + "&Chart_Type=" + elemCurrentChild.getText();
				else if (elemCurrentChild.getName().equals("chart_width"))
					strOutput = strOutput + "&Chart_Width=" + elemCurrentChild.getText();
				else if (elemCurrentChild.getName().equals("chart_height"))
					strOutput = strOutput + "&Chart_Height=" + elemCurrentChild.getText();
				else if (elemCurrentChild.getName().equals("locale_code"))
				{
					String strLocale = elemCurrentChild.getText();
					// A Locale_Code request parameter replaces the stored code, both in the output
					// and for the Locale built next.
					if (null != request.getParameter("Locale_Code"))
					{
						strLocale = request.getParameter("Locale_Code");
					}
					objUtilities.setBaseLanguageFromLocaleCode(strLocale);
					// The Locale is built from the strBaseLanguage and strVariantLanguage fields
					// of objUtilities, read right after setBaseLanguageFromLocaleCode is given the
					// code.
					objUtilities.objRequestLocale = new Locale(objUtilities.strBaseLanguage, objUtilities.strVariantLanguage);
					strOutput = strOutput + "&Locale_Code=" + strLocale;
				}
				else if (elemCurrentChild.getName().equals("offset"))
				{
					String strOffset = elemCurrentChild.getText();
					if (null != request.getParameter("Offset"))
						strOffset = request.getParameter("Offset");
					// The offset must parse as a float, such as "5.5". A non-numeric value throws
					// NumberFormatException, which is rethrown below.
					objUtilities.fTimezoneOffset = new Float(strOffset);

					strOutput = strOutput + "&Offset=" + strOffset;
				}
				else if (elemCurrentChild.getName().equals("timezoneid"))
				{
					String strTimeZoneId = elemCurrentChild.getText();
					if (null != request.getParameter("TimeZoneID"))
						strTimeZoneId = ARTUtilities.validateCreationTime(request.getParameter("TimeZoneID"));
					objUtilities.strClientTimeZoneID = strTimeZoneId;

					strOutput = strOutput + "&TimeZoneID=" + strTimeZoneId;
				}
			}
			// This runs only when an end date or end date span was stored. It runs after the loop,
			// so the date fields, locale and offset are all set whatever the order of the
			// elements.
			if (null != objUtilities.strEndDate || null != objUtilities.strEndDateSpan)
			{
				objUtilities.determineEffectiveTimeZoneIdAndDisplayName();
				// The effective end date is calculated without any client time
				// zone offset
				objUtilities.lClientTimeZoneOffset = 0;
				if (null == objUtilities.strEndDate)
				{
					// Without a stored end date, the end date is computed from the span and hops
					// with 0 as the first argument, and strEndDate is read right after.
					objUtilities.calculateEffectiveEndDate(0L, objUtilities.strEndDateSpan, objUtilities.strEndDateHops);
				}
				objUtilities.strEffectiveLocalizedEndDate = objUtilities.strEndDate;
				// The end date is returned again only when the request carries
				// a locale code
				if (null != request.getParameter("Locale_Code"))
					strOutput = strOutput + "&End_Date=" + objUtilities.strEndDate;
				// Likewise, a missing start date is computed from the span and hops, with the
				// offset passed as text, so 5.5f becomes "5.5".
				if (null == objUtilities.strStartDate)
				{
					objUtilities.calculateEffectiveStartDate(objUtilities.strStartDateSpan, objUtilities.strStartDateHops, new Float(objUtilities.fTimezoneOffset).toString());
				}
				objUtilities.strEffectiveLocalizedStartDate = objUtilities.strStartDate;
				// The start date is returned again only when the request
				// carries a locale code
				if (null != request.getParameter("Locale_Code"))
					strOutput = strOutput + "&Start_Date=" + objUtilities.strStartDate;
				// Append the localized data duration between the start date
				// and the end date
				strOutput = strOutput + objUtilities.localizeDataDurationTime();
			}
		}
		catch (Exception e)
		{
			st_logger.error("An unknown error has occurred.");
			st_logger.error(e.getMessage(), e);
			// Rethrowing passes the failure to doGet, whose handler answers with status 500.
			throw e;
		}
		st_logger.trace("Leaving the method");
		// A non-empty result always starts with '&', so it can be appended straight after the
		// Creation_Time pair.
		return strOutput;
	}

	/**
	 * The logger for the class. {@link org.apache.logging.log4j.LogManager#getLogger(java.lang.Class)} is used to get the logger
	 */
	private static final org.apache.logging.log4j.Logger	st_logger	= org.apache.logging.log4j.LogManager.getLogger(ReadReportDefinitionDetails.class);
}
