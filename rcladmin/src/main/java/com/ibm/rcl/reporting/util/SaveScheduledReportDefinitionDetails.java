/*
 * Handles a POST that saves a scheduled report definition as an XML file in the user's
 * Reports/Schedules directory. The file name holds the definition name, metric, schedule status
 * and creation time, as name_metric===status&creationTime.xml. doPost first moves or renames the
 * file so its name carries the latest metric and status. It then parses the file, or starts a
 * fresh report_definition root, merges request parameters into it through createUpdateElement, and
 * writes it back. When the lifetime and frequency data are complete it computes the next run time,
 * and uses that value to rename the file to or from the Expired status; every path passes
 * requireInside, and failures answer 500.
 */
package com.ibm.rcl.reporting.util;

import com.ibm.rcl.utilities.ARTUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;

import javax.annotation.Resource;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Registered as a Spring controller, so POST requests on this path reach doPost. Instance fields
 * are shared by every request this controller handles, so per-request values are kept in locals.
 */
@Controller
@RequestMapping(value = "/reporting/servlets/SaveScheduledReportDefinitionDetails")
public class SaveScheduledReportDefinitionDetails extends HttpServlet {

	/**
	 * Checks metric stereotypes and product names before they are stored; one instance is shared
	 * by all requests.
	 */
	private InputValidator inputValidator = new InputValidator();
	@Autowired
	@Resource
	private Environment environment;
	private Utilities objUtilities = new Utilities();
	private static final long serialVersionUID = 1L;
	private static final Logger st_logger = LogManager.getLogger(SaveScheduledReportDefinitionDetails.class);
	
	/**
	 * Name, Original_Metric, Metric, Original_Schedule_Status and Latest_Schedule_Status are
	 * decoded unconditionally, so each is required; a missing one makes URLDecoder throw, and the
	 * generic catch answers 500. Creation_Time is put into every file name as sent.
	 */
	@RequestMapping(method=RequestMethod.POST)
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		st_logger.trace("Entering the method");
		
		try {
			
			st_logger.trace("Creating/Updating the Schedules directory inside the Reports directory");
			
			// The Schedules root is created on first use; if mkdirs fails the request ends with
			// status 500 and no body.
			File fiReportSchedulesDirectory = new File(ARTUtilities.homePath + "/Reports/Schedules");
			
			if(false == fiReportSchedulesDirectory.exists()) {

				if(false == fiReportSchedulesDirectory.mkdirs()) {
	
					response.setStatus(500);
					st_logger.debug("Ready to send the response back to the client." + 
									"500" + " because Schedules directory creation failed.");
					st_logger.trace("Leaving the method");
					return;
				}
			}
			
			st_logger.trace("Creating/Updating the User's directory inside the Schedules directory inside the Reports directory");
			
			// Each user gets a subdirectory named by the session's Username attribute; without
			// that attribute toString throws and the generic catch answers 500.
			File fiReportSchedulesUserDirectory = new File(ARTUtilities.homePath + "/Reports/Schedules/" +
														   request.getSession().getAttribute("Username").toString());
			
			if(false == fiReportSchedulesUserDirectory.exists()) {
	
				if(false == fiReportSchedulesUserDirectory.mkdirs()) {
	
					response.setStatus(500);
					st_logger.debug("Ready to send the response back to the client." + 
									"500" + " because Schedules User's directory creation failed.");
					st_logger.trace("Leaving the method");
					return;
				}
			}
			
			String strReportDefinitionName = URLDecoder.decode(request.getParameter("Name"), "UTF-8");
			st_logger.info("The name of the report definition is :- " + strReportDefinitionName);
			String strOriginalMetric = URLDecoder.decode(request.getParameter("Original_Metric"), "UTF-8");
			st_logger.info("The original metric of the report definition is :- " + strOriginalMetric);
			String strLatestMetric = URLDecoder.decode(request.getParameter("Metric"), "UTF-8");
			st_logger.info("The new metric of the report definition is :- " + strLatestMetric);
			String strOriginalScheduleStatus = URLDecoder.decode(
												request.getParameter("Original_Schedule_Status"), "UTF-8");
			st_logger.info("The original status of the schedule definition for this report definition is :- " + 
					strOriginalScheduleStatus);
			String strLatestScheduleStatus = URLDecoder.decode(
												request.getParameter("Latest_Schedule_Status"), "UTF-8");
			st_logger.info("The latest status of the schedule definition for this report definition is :- " + 
					strLatestScheduleStatus);
			// Unscheduled definitions live in Definitions/<user> as name_metric&creationTime.xml;
			// for example, name Sales, metric Expiration and time 42 give Sales_Expiration&42.xml.
			File fiReportQueriesUserDirectory = new File(ARTUtilities.homePath + "/Reports/Definitions/" + 
																request.getSession().getAttribute("Username").toString());
			String strPathToOldRDFile = fiReportQueriesUserDirectory.getCanonicalPath() + 
										File.separator + strReportDefinitionName + "_" + strLatestMetric + "&" + 
										request.getParameter("Creation_Time") + ".xml";
			// The path goes through validateFilePath, and then requireInside checks that the
			// canonical result still lies inside the user's Definitions directory.
			File fiOldReportDefinition = requireInside(fiReportQueriesUserDirectory,
					new File(ARTUtilities.validateFilePath(strPathToOldRDFile)));
			st_logger.debug("Old Report Definition path is :- " + strPathToOldRDFile);
			
			// If an unscheduled definition exists under the latest metric, it is moved into
			// Schedules by copy then delete, and the latest status is added to its name, e.g.
			// Sales_Expiration===Enabled&42.xml; copyFile overwrites an existing target.
			if(true == fiOldReportDefinition.exists()) {
				
				FileUtils.copyFile(fiOldReportDefinition,
							requireInside(fiReportSchedulesUserDirectory, new File(ARTUtilities.validateFilePath(fiReportSchedulesUserDirectory.getCanonicalPath() + 
										  File.separator + strReportDefinitionName + "_" + strLatestMetric + "===" + 
										  strLatestScheduleStatus + "&" + request.getParameter("Creation_Time") + ".xml"))),
										  true);
				
				// If the delete fails the request stops with 500, and both the old definition and
				// its copy stay on disk.
				boolean bIsFileDeleted = fiOldReportDefinition.delete();
				
				if(false == bIsFileDeleted) {
					
					response.setStatus(500);
					st_logger.debug("Ready to send the response back to the client." + 
												"500");
					st_logger.trace("Leaving the method");
					return;
				}
				
				st_logger.debug("File has been deleted.");
			}

			boolean bDidWeSucceed = true;
			
			// Check if the metric has been changed.
			String strPathToReportDefinition = null;
			
			// A metric change renames name_oldMetric===oldStatus to name_newMetric===oldStatus. It
			// has to run before the status rename below, which expects the file under the latest
			// metric and the original status.
			if(false == strOriginalMetric.equals(strLatestMetric)) {
				
				// Copy from 'x_y===a' to 'x_z===a' and delete 'x_y===a' files.
				FileUtils.copyFile(
					requireInside(fiReportSchedulesUserDirectory, new File(ARTUtilities.validateFilePath(fiReportSchedulesUserDirectory.getCanonicalPath() + File.separator + strReportDefinitionName +
									"_" + strOriginalMetric + "===" + strOriginalScheduleStatus + "&" +
									request.getParameter("Creation_Time") + ".xml"))),
					requireInside(fiReportSchedulesUserDirectory, new File(ARTUtilities.validateFilePath(fiReportSchedulesUserDirectory.getCanonicalPath() + File.separator + strReportDefinitionName +
									"_" + strLatestMetric + "===" + strOriginalScheduleStatus + "&" +
									request.getParameter("Creation_Time") + ".xml"))),
					true);
				// --- Delete the current query file.
				strPathToReportDefinition = fiReportSchedulesUserDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_" + strOriginalMetric + "===" + strOriginalScheduleStatus + "&" + request.getParameter("Creation_Time") + ".xml";
				st_logger.debug("The absolute path to the previous query file" + 
						" which has been deleted is :- " + strPathToReportDefinition);
				File fiFileToDelete = requireInside(fiReportSchedulesUserDirectory,
						new File(ARTUtilities.validateFilePath(strPathToReportDefinition)));
				// Copy followed by delete acts as a rename; if the delete fails both names remain
				// and the request ends with 500.
				bDidWeSucceed = fiFileToDelete.delete();
				st_logger.debug("The File Deletion Status is :- " + bDidWeSucceed);
				
				if(false == bDidWeSucceed) {
					
					response.setStatus(500);
					st_logger.debug("Ready to send the response back to the client." + 
												"500");
					st_logger.trace("Leaving the method");
					return;
				}
			}
			
			// Check if the status has been changed.
			if(!(strOriginalScheduleStatus.equals(strLatestScheduleStatus))) {
				
				// Copy from 'x_y===a' to 'x_y===b' and delete 'x_y===a' files.
				FileUtils.copyFile(
						requireInside(fiReportSchedulesUserDirectory, new File(ARTUtilities.validateFilePath(fiReportSchedulesUserDirectory.getCanonicalPath() + File.separator + strReportDefinitionName +
										"_" + strLatestMetric + "===" + strOriginalScheduleStatus + "&" +
										request.getParameter("Creation_Time") + ".xml"))),
						requireInside(fiReportSchedulesUserDirectory, new File(ARTUtilities.validateFilePath(fiReportSchedulesUserDirectory.getCanonicalPath() + File.separator + strReportDefinitionName +
										"_" + strLatestMetric + "===" + strLatestScheduleStatus + "&" +
										request.getParameter("Creation_Time") + ".xml"))),
						true);
					
				// --- Delete the original schedule file.
				strPathToReportDefinition = fiReportSchedulesUserDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_" + strLatestMetric + "===" + strOriginalScheduleStatus + "&" + request.getParameter("Creation_Time") + ".xml";
				// The file now carries the latest metric, so the status rename goes from
				// name_newMetric===oldStatus to name_newMetric===newStatus, e.g.
				// Sales_Expiration===Enabled&42.xml becomes Sales_Expiration===Disabled&42.xml.
				st_logger.debug("The absolute path to the previous query file" + 
						" which has been deleted is :- " + strPathToReportDefinition);
				File fiFileToDelete = requireInside(fiReportSchedulesUserDirectory,
						new File(ARTUtilities.validateFilePath(strPathToReportDefinition)));
				bDidWeSucceed = fiFileToDelete.delete();
				st_logger.debug("The File Deletion Status is :- " + bDidWeSucceed);

				if(false == bDidWeSucceed) {
					
					response.setStatus(500);
					st_logger.debug("Ready to send the response back to the client." + 
												"500");
					st_logger.trace("Leaving the method");
					return;
				}
			}
			
			// Now we come to Saving the contents.
			// I am doing it this way because both the metric and the status may not have been
			// changed.
			strPathToReportDefinition = fiReportSchedulesUserDirectory.getCanonicalPath() + 
						File.separator + strReportDefinitionName + "_" + strLatestMetric +
						"===" + strLatestScheduleStatus + "&" +
						request.getParameter("Creation_Time") + ".xml";
			// After the optional renames above, the file to update is the one whose name holds the
			// latest metric and the latest status, built on the preceding lines.
			Document docReportDefinitionFile = null;
			SAXBuilder saxBuilder = new SAXBuilder();
			File fiReportDefinition = requireInside(fiReportSchedulesUserDirectory,
					new File(ARTUtilities.validateFilePath(strPathToReportDefinition)));
			Element elemRoot = null; 
			// The entity resolver must be set before build, so that external entity references met
			// while parsing go through IgnoreExternalEntitiesInXML.
			saxBuilder.setEntityResolver(new IgnoreExternalEntitiesInXML());
			
			try {
				
				// If reading or parsing fails for any reason, including a missing file, the code
				// falls back to an empty report_definition root, and the save then writes a file
				// from the request values alone.
				docReportDefinitionFile = saxBuilder.build(fiReportDefinition);
				elemRoot = docReportDefinitionFile.getRootElement();
			}
			catch(Exception e) {
				
				elemRoot = new Element("report_definition");
				docReportDefinitionFile = new Document(elemRoot);
			}
			
			// Start storing/updating elements.
			// Here we just replace the values of existing child elements or add new ones
			// wherever required.
			// Creates an element only if the parameter is not null.
			createUpdateElement(elemRoot, "name", strReportDefinitionName, 0);
			// Single-value fields use mode 0: the first child with that name is updated in place,
			// or a new one is appended.
			if(null != request.getParameter("Description")) {
				createUpdateElement(elemRoot, "description", URLDecoder.decode(request.getParameter("Description"), "UTF-8"), 0);
			}
			if(null != request.getParameter("Metric")) {
				createUpdateElement(elemRoot, "metric", strLatestMetric, 0);
			}
			
			// The stored value is whatever validateMetricSterotypes returns; a null result leaves
			// any existing metric_flavours element untouched.
			String metricFlavours = inputValidator.validateMetricSterotypes(request.getParameter("MetricFlavours"));
			if(null != metricFlavours) {
				createUpdateElement(elemRoot, "metric_flavours", metricFlavours, 0);
			} else {
				st_logger.trace("No metric flavour parameter found. Not modifying metric flavours");
			}
			
			// In this case, we cannot just update the existing elements because there can be an
			// arbitrary number of servers, products and license_types present.
			// Once removeChild() and addContent() operations are done, the elements
			// are appended at the end of their parent.
			
			// Start clearing 'servers' element (only when 'Server_0' is found).
			int iLoopCounter = 1;
			
			// Server_k and UserGivenNames_k pairs are read for k = 0, 1, 2, ... up to the first
			// missing Server_k, so a gap in the numbering drops every later pair. Each pair
			// appends an address child and a name child, e.g. two servers give address, name,
			// address, name.
			if(null != request.getParameter("Server_0")) {

				// JDOM removeChild removes only the first servers child. The rebuilt element is
				// appended at the end of the root, so the order of elements in the file can shift
				// with each save.
				elemRoot.removeChild("servers");
				Element elemServers = createUpdateElement(elemRoot, "servers", null, 1);
				createUpdateElement(elemServers, "address", URLDecoder.decode(request.getParameter("Server_0"), "UTF-8"), 1);
				createUpdateElement(elemServers, "name", URLDecoder.decode(request.getParameter("UserGivenNames_0"), "UTF-8"), 1);
				
				String strLicenseServer = request.getParameter("Server_" + iLoopCounter);
				String strLicenseServerName = request.getParameter("UserGivenNames_" + iLoopCounter);
				
				while(null != strLicenseServer) {
					
					createUpdateElement(elemServers, "address", URLDecoder.decode(strLicenseServer, "UTF-8"), 1);
					createUpdateElement(elemServers, "name", URLDecoder.decode(strLicenseServerName, "UTF-8"), 1);
					iLoopCounter += 1;
					strLicenseServer = request.getParameter("Server_" + iLoopCounter);
					strLicenseServerName = request.getParameter("UserGivenNames_" + iLoopCounter);
				}
			}
			// Done with 'servers' element.
			
			// Start clearing 'products' element (only when 'Product_0' is found).
			if(null != request.getParameter("Product_0")) {

				elemRoot.removeChild("products");
				Element elemProducts = createUpdateElement(elemRoot, "products", null, 1);
				// Each product is decoded and passed through validateProducts. The loop tests the
				// validated value, so it also ends at the first entry for which the validator
				// yields null.
				createUpdateElement(elemProducts, "name", inputValidator.validateProducts(URLDecoder.decode(request.getParameter("Product_0"), "UTF-8")),1);
			
				iLoopCounter = 1;
				String strProduct = request.getParameter("Product_" + iLoopCounter);
				
				if(null != strProduct) {

					strProduct = inputValidator.validateProducts(URLDecoder.decode(strProduct, "UTF-8"));
				}
				
				while(null != strProduct) {
					
					createUpdateElement(elemProducts, "name", strProduct, 1);
					iLoopCounter += 1;
					strProduct = request.getParameter("Product_" + iLoopCounter);

					if(null != strProduct) {
						
						strProduct = inputValidator.validateProducts(URLDecoder.decode(strProduct, "UTF-8"));
					}
				}
			}
			// Done with 'products' element.
			
			// Color Codes
			if(null != request.getParameter("Color_Codes")) {
				
				// Color_Codes must decode to a JSON object, and bad JSON throws JSONException,
				// which answers 500. The object is stored as JSON text only when its colorCodes
				// array has at least one entry.
				JSONObject objJSONColorCodes = new JSONObject(URLDecoder.decode(request.getParameter("Color_Codes"), "UTF-8"));
				
				if(null != objJSONColorCodes && 
						0 < objJSONColorCodes.getJSONArray("colorCodes").length()) {
					
					createUpdateElement(elemRoot, "color_codes", objJSONColorCodes.toString(), 0);
				}
			}
			
			// Start clearing 'license_type' element (only when 'Type_0' is found).
			if(null != request.getParameter("Type_0")) {

				// Type_k values for k from 0 up to the first missing index replace the name
				// children of license_type.
				elemRoot.removeChild("license_type");
				Element elemLicenseType = createUpdateElement(elemRoot, "license_type", null, 1);
				createUpdateElement(elemLicenseType, "name", URLDecoder.decode(request.getParameter("Type_0"), "UTF-8"), 1);
			
				iLoopCounter = 1;
				String strType = request.getParameter("Type_" + iLoopCounter);
				
				while(null != strType) {
					
					createUpdateElement(elemLicenseType, "name", URLDecoder.decode(strType, "UTF-8"), 1);
					iLoopCounter += 1;
					strType = request.getParameter("Type_" + iLoopCounter);
				}
			}
			// Done with 'license_type' element.
			
			// In the case of single value parameters, we can just update the existing
			// elements or create new ones. The order cannot be predicted.
			if(null != request.getParameter("Frequency")) {
				// This value and the date, chart, locale, offset and time-zone values below are
				// stored exactly as sent, with no URL decoding.
				createUpdateElement(elemRoot, "frequency", request.getParameter("Frequency"), 0);
			}
			// Start_Date and the Start_Date_Span/Start_Date_Hops pair are alternative forms, and
			// each branch removes the other form. If both forms are sent, the span branch runs
			// last and wins.
			if(null != request.getParameter("Start_Date")) {

				createUpdateElement(elemRoot, "start_date", request.getParameter("Start_Date"), 0);
				// And to make sure that no old tags are present.
				elemRoot.removeChild("start_date_span");
				elemRoot.removeChild("start_date_hops");
			}
			if(null != request.getParameter("Start_Date_Span")) {

				// Start_Date_Hops is written whenever Start_Date_Span is present. If Hops is
				// absent, the null value keeps the existing start_date_hops text or creates an
				// empty element.
				createUpdateElement(elemRoot, "start_date_span", request.getParameter("Start_Date_Span"), 0);
				createUpdateElement(elemRoot, "start_date_hops", request.getParameter("Start_Date_Hops"), 0);
				// And to make sure that no old tags are present.
				elemRoot.removeChild("start_date");
			}
			// End_Date and its span/hops pair follow the same either-or rule as the start date.
			if(null != request.getParameter("End_Date")) {

				createUpdateElement(elemRoot, "end_date", request.getParameter("End_Date"), 0);
				elemRoot.removeChild("end_date_span");
				elemRoot.removeChild("end_date_hops");
				
			}
			if(null != request.getParameter("End_Date_Span")) {

				// End_Date_Span goes through getVerifiedParameter, so only digits are stored. A
				// value such as 3a yields null, and an existing end_date_span then keeps its old
				// text.
				createUpdateElement(elemRoot, "end_date_span", getVerifiedParameter(request, "End_Date_Span"), 0);
				createUpdateElement(elemRoot, "end_date_hops", request.getParameter("End_Date_Hops"), 0);
				elemRoot.removeChild("end_date");
				
			}
			// Start clearing 'chargeback_groups' element (only when 
			// 'No_Chargeback_Groups' is found).
			if(null != request.getParameter("No_Chargeback_Groups")) {

				// No_Chargeback_Groups clears the groups; if Chargeback_Group_UUID_0 is sent as
				// well, the next block rebuilds them.
				elemRoot.removeChild("chargeback_groups");
			}
			// Start clearing 'chargeback_groups' element (only when 
			// 'Chargeback_Group_UUID_0' is found).
			if(null != request.getParameter("Chargeback_Group_UUID_0")) {

				elemRoot.removeChild("chargeback_groups");
				Element elemChargebackGroups = createUpdateElement(elemRoot, "chargeback_groups", null, 1);
				
				// UUID/name pairs follow the same contiguous-index rule as servers and append
				// uuid, name, uuid, name children.
				createUpdateElement(elemChargebackGroups, "uuid", URLDecoder.decode(request.getParameter("Chargeback_Group_UUID_0"), "UTF-8"), 1);
				createUpdateElement(elemChargebackGroups, "name", URLDecoder.decode(request.getParameter("Chargeback_Group_Name_0"), "UTF-8"), 1);
			
				iLoopCounter = 1;
				String strChargebackGroupUUID = request.getParameter("Chargeback_Group_UUID_" + iLoopCounter);
				String strChargebackGroupName = request.getParameter("Chargeback_Group_Name_" + iLoopCounter);
				
				while(null != strChargebackGroupUUID) {
					
					createUpdateElement(elemChargebackGroups, "uuid", URLDecoder.decode(strChargebackGroupUUID, "UTF-8"), 1);
					createUpdateElement(elemChargebackGroups, "name", URLDecoder.decode(strChargebackGroupName, "UTF-8"), 1);
					iLoopCounter += 1;
					strChargebackGroupUUID = request.getParameter("Chargeback_Group_UUID_" + iLoopCounter);
					strChargebackGroupName = request.getParameter("Chargeback_Group_Name_" + iLoopCounter);
				}
			}
			// Done with 'chargeback_groups' element.
			
			if(null != request.getParameter("Chart_Type")) {
				// Chart size and type are kept as raw strings; nothing here checks that they are
				// numbers.
				createUpdateElement(elemRoot, "chart_type", request.getParameter("Chart_Type"), 0);
			}
			if(null != request.getParameter("Chart_Width")) {
				createUpdateElement(elemRoot, "chart_width", request.getParameter("Chart_Width"), 0);
			}
			if(null != request.getParameter("Chart_Height")) {

				createUpdateElement(elemRoot, "chart_height", request.getParameter("Chart_Height"), 0);
			}
			if(null != request.getParameter("Locale_Code")) {
				createUpdateElement(elemRoot, "locale_code", request.getParameter("Locale_Code"), 0);
			}
			if(null != request.getParameter("Offset")) {
				createUpdateElement(elemRoot, "offset", request.getParameter("Offset"), 0);
			}
			if(null != request.getParameter("TimeZoneID")) {
				createUpdateElement(elemRoot, "timezoneid", request.getParameter("TimeZoneID"), 0);
			}			
			
			// If the metric has changed, remove the tags that do not apply to the new metric.
			// If there's been no change in the metric, then nothing needs to be done.
			if(!(strOriginalMetric.equals(strLatestMetric))) {
				
				// This cleanup runs after the request values were merged. For Available Licenses
				// or Expiration it therefore removes license_type, frequency and both date forms
				// even when this request has just set them.
				if((strLatestMetric.equals("Available Licenses")) || 
						(strLatestMetric.equals("Expiration"))) {

					// Clear 'license_type' element.
					elemRoot.removeChild("license_type");

					// Clear 'frequency' element.
					elemRoot.removeChild("frequency");

					// Clear 'start_date' element.
					elemRoot.removeChild("start_date");
					elemRoot.removeChild("start_date_hops");
					elemRoot.removeChild("start_date_span");

					// Clear 'end_date' element.
					elemRoot.removeChild("end_date");	
					elemRoot.removeChild("end_date_hops");
					elemRoot.removeChild("end_date_span");	
				} else if(strLatestMetric.equals("Chargeback")) {

					// Clear 'frequency' element.
					elemRoot.removeChild("frequency");
				} else if(strLatestMetric.equals("Token Distribution")) {

					// Clear 'license_type' element.
					elemRoot.removeChild("license_type");

					// Clear 'frequency' element.
					elemRoot.removeChild("frequency");
				}

				// Only when the metric has changed, any metric other than Chargeback also loses
				// chargeback_groups.
				if(!(strLatestMetric.equals("Chargeback"))) {

					// Clear 'chargeback_groups' element.
					elemRoot.removeChild("chargeback_groups");	
				}
			}
			
			// Start storing the Schedule information.
			Element elemSchedule = createUpdateElement(elemRoot, "schedule", null, 0);
			// Start storing the Lifetime information of the Schedule.
			Element elemLifetime = createUpdateElement(elemSchedule, "lifetime", null, 0);
			// The schedule and lifetime elements are found or created in mode 0, so earlier
			// children such as next_run_time remain unless they are rewritten. These variables
			// hold the lifetime dates only when this request sent them.
			Element elemLifetimeStartDate = null;
			Element elemLifetimeEndDate = null;
			
			if(null != request.getParameter("Lifetime_Start_Date")) {

				elemLifetimeStartDate = createUpdateElement(elemLifetime, "start_date", 
						request.getParameter("Lifetime_Start_Date"), 0);
			}
			if(null != request.getParameter("Lifetime_End_Date")) {

				elemLifetimeEndDate = createUpdateElement(elemLifetime, "end_date", 
						request.getParameter("Lifetime_End_Date"), 0);
			}
			// Done storing Lifetime information.
			
			Element elemFrequency = null;
			// Schedule_Frequency_Category and the options need Schedule_Frequency_Type in the same
			// request, because elemFrequency is assigned only in the type branch.
			Element elemFrequencyType = null;
			Element elemFrequencyCategory = null;
			Element elemOptions = null;
			// Start clearing 'frequency' element and adding new elements.
			if(null != request.getParameter("Schedule_Frequency_Type")) {

				// The old frequency element is removed and rebuilt, so its earlier category and
				// options are lost unless they are sent again.
				elemSchedule.removeChild("frequency");
				elemFrequency = createUpdateElement(elemSchedule, "frequency", null, 1);
				elemFrequencyType = createUpdateElement(elemFrequency, "type", request.getParameter("Schedule_Frequency_Type"), 0);
			}
			if(null != request.getParameter("Schedule_Frequency_Category")) {

				elemFrequencyCategory = createUpdateElement(elemFrequency, "category", request.getParameter("Schedule_Frequency_Category"), 0);
			}
			// Done with 'frequency' element.
			
			// Start storing Frequency options information.
			ArrayList<String> strarrListOfFrequencyOptions = new ArrayList<String>();
			// Up to three options, Schedule_Frequency_Option_0 to _2, are stored and also
			// collected for the run-time calculation. Options 1 and 2 need option 0, since only
			// that branch creates the options element.
			if(null != request.getParameter("Schedule_Frequency_Option_0")) {

				elemFrequency.removeChild("options");
				elemOptions = createUpdateElement(elemFrequency, "options", null, 1);
				createUpdateElement(elemOptions, "option", request.getParameter("Schedule_Frequency_Option_0"), 1);
				strarrListOfFrequencyOptions.add(request.getParameter("Schedule_Frequency_Option_0"));
			}
			if(null != request.getParameter("Schedule_Frequency_Option_1")) {

				createUpdateElement(elemOptions, "option", request.getParameter("Schedule_Frequency_Option_1"), 1);
				strarrListOfFrequencyOptions.add(request.getParameter("Schedule_Frequency_Option_1"));
			}
			if(null != request.getParameter("Schedule_Frequency_Option_2")) {

				createUpdateElement(elemOptions, "option", request.getParameter("Schedule_Frequency_Option_2"), 1);
				strarrListOfFrequencyOptions.add(request.getParameter("Schedule_Frequency_Option_2"));
			}
			// Done with storing the Frequency options.
			
			long lNextRunTimeinMS = 0;
			
			// The next run time is computed only when the lifetime start and end dates and the
			// frequency type and category all came with this request, and at least one option was
			// collected; otherwise lNextRunTimeinMS stays 0.
			if((null != elemLifetimeStartDate) && (null != elemLifetimeStartDate.getText()) &&
			   (null != elemLifetimeEndDate) && (null != elemLifetimeEndDate.getText()) &&
			   (null != elemFrequencyType) && (null != elemFrequencyType.getText()) &&
			   (null != elemFrequencyCategory) && (null != elemFrequencyCategory.getText()) &&
			   (null != strarrListOfFrequencyOptions) && (0 < strarrListOfFrequencyOptions.size())) {
				
				// Each request uses its own Utilities, so its locale, offset and zone fields are
				// set for this request only before the calculation reads them.
				Utilities objUtilities = new Utilities();
				// The locale, offset and time-zone fields are set on the new Utilities before
				// calculateNextScheduleRunTime reads them, so this order must be kept.
				objUtilities.setBaseLanguageFromLocaleCode(request.getParameter("Locale_Code"));
				objUtilities.objRequestLocale = new Locale(objUtilities.strBaseLanguage, objUtilities.strVariantLanguage);
				// Offset must be present and parse as a float here, or the Float constructor
				// throws and the generic catch answers 500.
				objUtilities.fTimezoneOffset = new Float(request.getParameter("Offset"));
				objUtilities.strClientTimeZoneID = request.getParameter("TimeZoneID");
				// A result of -1 marks a schedule with no further run, which drives the Expired
				// handling below; the value is stored as decimal text in next_run_time.
				lNextRunTimeinMS = objUtilities.calculateNextScheduleRunTime(
						elemLifetimeStartDate.getText(), elemLifetimeEndDate.getText(),
						elemFrequencyType.getText(), elemFrequencyCategory.getText(),
						strarrListOfFrequencyOptions, 0L);
				createUpdateElement(elemSchedule, "next_run_time", new Long(lNextRunTimeinMS).toString(), 0);
			}
			
			// Becomes true only when this request carries a non-empty To, CC or BCC list. A
			// request that sends none of these three therefore strips all email elements below,
			// even those saved earlier.
			boolean bAreEmailElementsRequired = false;
			
			// Store the email sending information; an empty recipient list removes its element.
			if(null != request.getParameter("EmailToRecipients")) {

				String strEmailToRecipients = request.getParameter("EmailToRecipients");
				
				// An empty list removes its element instead of storing empty text.
				if(true == strEmailToRecipients.equals("")) {
					
					elemSchedule.removeChild("email_to_list");
				}
				else {
					
					createUpdateElement(elemSchedule, "email_to_list", strEmailToRecipients, 0);
					bAreEmailElementsRequired = true;
				}
			}
			if(null != request.getParameter("EmailCCRecipients")) {
				
				String strEmailCCRecipients = request.getParameter("EmailCCRecipients");
				
				if(true == strEmailCCRecipients.equals("")) {
					
					elemSchedule.removeChild("email_cc_list");
				}
				else {
					
					createUpdateElement(elemSchedule, "email_cc_list", strEmailCCRecipients, 0);
					bAreEmailElementsRequired = true;
				}
			}
			if(null != request.getParameter("EmailBCCRecipients")) {
				
				String strEmailBCCRecipients = request.getParameter("EmailBCCRecipients");
				
				if(true == strEmailBCCRecipients.equals("")) {
					
					elemSchedule.removeChild("email_bcc_list");
				}
				else {
					
					createUpdateElement(elemSchedule, "email_bcc_list", strEmailBCCRecipients, 0);
					bAreEmailElementsRequired = true;
				}
			}

			// Start clearing 'export_type' element (only when 'ExportFormat_0' is found).
			if(null != request.getParameter("ExportFormat_0")) {

				// ExportFormat_k values for k from 0 up to the first missing index rebuild
				// export_type, one type child each.
				elemSchedule.removeChild("export_type");
				
				Element elemExportType = createUpdateElement(elemSchedule, "export_type", null, 1);
				createUpdateElement(elemExportType, "type", request.getParameter("ExportFormat_0"), 1);
			
				iLoopCounter = 1;
				String strType = request.getParameter("ExportFormat_" + iLoopCounter);
				
				while(null != strType) {
					
					createUpdateElement(elemExportType, "type", strType, 1);
					iLoopCounter += 1;
					strType = request.getParameter("ExportFormat_" + iLoopCounter);
				}
			}
			
			if(null != request.getParameter("Email_Locale")) {
				
				createUpdateElement(elemSchedule, "email_locale", request.getParameter("Email_Locale"), 0);
			}
			
			if(null != request.getParameter("Schedule_Email_Status")) {
				
				createUpdateElement(elemSchedule, "email_status", request.getParameter("Schedule_Email_Status"), 0);
			}
			
			// Without any recipients, none of the email elements are kept.
			if(false == bAreEmailElementsRequired) {
				
				// These removals also drop the export_type, email_locale and email_status just
				// written, since they are kept only together with recipients.
				elemSchedule.removeChild("email_to_list");
				elemSchedule.removeChild("email_cc_list");
				elemSchedule.removeChild("email_bcc_list");
				elemSchedule.removeChild("export_type");
				elemSchedule.removeChild("email_locale");
				elemSchedule.removeChild("email_status");
			}
			
			// The document is written in pretty format as UTF-8 over the file at the latest
			// metric/status path. That file is created if the parse above fell back to a new root.
			XMLOutputter xmlOutputter = new XMLOutputter();
			xmlOutputter.setFormat(Format.getPrettyFormat());
			try (OutputStreamWriter oswWriter = new OutputStreamWriter(new FileOutputStream(fiReportDefinition), "UTF-8")) {
			xmlOutputter.output(docReportDefinitionFile, oswWriter);
			
			oswWriter.close();
			}
			
			// If next run time is == -1L, the schedule has expired.
			if(((true == strLatestScheduleStatus.equals("Enabled")) ||
					(true == strLatestScheduleStatus.equals("Disabled"))) &&
					(-1L == lNextRunTimeinMS)) {
				
				// An Enabled or Disabled schedule whose computed next run time is -1 is renamed to
				// Expired, e.g. Sales_Expiration===Enabled&42.xml becomes
				// Sales_Expiration===Expired&42.xml. A value left at 0 because the calculation was
				// skipped does not rename it.
				FileUtils.copyFile(
						requireInside(fiReportSchedulesUserDirectory, new File(ARTUtilities.validateFilePath(fiReportSchedulesUserDirectory.getCanonicalPath() + File.separator + strReportDefinitionName +
								"_" + strLatestMetric + "===" + strLatestScheduleStatus + "&" +
								request.getParameter("Creation_Time") + ".xml"))),
						requireInside(fiReportSchedulesUserDirectory, new File(ARTUtilities.validateFilePath(fiReportSchedulesUserDirectory.getCanonicalPath() + File.separator + strReportDefinitionName +
							"_" + strLatestMetric + "===Expired&" + request.getParameter("Creation_Time") + ".xml"))),
						true);
					
				// --- Delete the original schedule file.
				strPathToReportDefinition = fiReportSchedulesUserDirectory.getCanonicalPath() + File.separator + 
												strReportDefinitionName + "_" + strLatestMetric + "===" + 
												strLatestScheduleStatus + "&" + 
												request.getParameter("Creation_Time") + ".xml";
				st_logger.debug("The absolute path to the previous query file" + 
								" which has been deleted is :- " + strPathToReportDefinition);
				File fiFileToDelete = requireInside(fiReportSchedulesUserDirectory,
						new File(ARTUtilities.validateFilePath(strPathToReportDefinition)));
				bDidWeSucceed = fiFileToDelete.delete();
				st_logger.debug("The File Deletion Status is :- " + bDidWeSucceed);

				if(false == bDidWeSucceed) {
					
					response.setStatus(500);
					st_logger.debug("Ready to send the response back to the client." + 
												"500");
					st_logger.trace("Leaving the method");
					return;
				}
			}
			
			// An expired schedule that has a next run time again becomes enabled.
			if((true == strLatestScheduleStatus.equals("Expired")) &&
					(-1L != lNextRunTimeinMS)) {
				
				// A schedule saved as Expired whose run time is not -1 is renamed to Enabled. This
				// includes a skipped calculation, where the value stayed 0.
				FileUtils.copyFile(
						requireInside(fiReportSchedulesUserDirectory, new File(ARTUtilities.validateFilePath(fiReportSchedulesUserDirectory.getCanonicalPath() + File.separator + strReportDefinitionName +
							"_" + strLatestMetric + "===Expired&" + request.getParameter("Creation_Time") + ".xml"))),
						requireInside(fiReportSchedulesUserDirectory, new File(ARTUtilities.validateFilePath(fiReportSchedulesUserDirectory.getCanonicalPath() + File.separator + strReportDefinitionName +
							"_" + strLatestMetric + "===Enabled&" + request.getParameter("Creation_Time") + ".xml"))),
						true);
					
				// --- Delete the original schedule file.
				strPathToReportDefinition = fiReportSchedulesUserDirectory.getCanonicalPath() + File.separator + 
												strReportDefinitionName + "_" + strLatestMetric + "===" + 
												"Expired&" + request.getParameter("Creation_Time") + ".xml";
				st_logger.debug("The absolute path to the previous query file" + 
								" which has been deleted is :- " + strPathToReportDefinition);
				File fiFileToDelete = requireInside(fiReportSchedulesUserDirectory,
						new File(ARTUtilities.validateFilePath(strPathToReportDefinition)));
				bDidWeSucceed = fiFileToDelete.delete();
				st_logger.debug("The File Deletion Status is :- " + bDidWeSucceed);

				if(false == bDidWeSucceed) {
					
					response.setStatus(500);
					st_logger.debug("Ready to send the response back to the client." + 
												"500");
					st_logger.trace("Leaving the method");
					return;
				}
			}
			
			// reset discards the status, headers and buffered output set earlier, before the
			// plain-text body is written.
			response.reset();
			response.setContentType("text/plain");
			response.setCharacterEncoding("UTF-8");
			st_logger.debug("Ready to send the response back to the client." + (true == bDidWeSucceed ? 0 : 500));
			
			OutputStream objServletResponseStream = response.getOutputStream();
			// The body is only the next run time in decimal digits, for example -1 for an expired
			// schedule or 0 when no calculation ran.
			objServletResponseStream.write(new Long(lNextRunTimeinMS).toString().getBytes(), 0, 
					new Long(lNextRunTimeinMS).toString().getBytes().length);
			objServletResponseStream.close();
		}
		catch(FileNotFoundException fnfe) {

			// Each catch logs the error and sets 500 with no body. An IOException from
			// requireInside, for a path outside the user's directory, ends in the IOException
			// branch, since FileNotFoundException is caught before it.
			st_logger.error("A File Not Found error has occurred.");
			st_logger.error(fnfe.getMessage(), fnfe);
			st_logger.error("CRALUR0013E :- The report definition could not be saved.");
			response.setStatus(500);
		}
		catch(JSONException jsone) {
			
			st_logger.error("A File Not Found error has occurred.");
			st_logger.error(jsone.getMessage(), jsone);
			st_logger.error("CRALUR0013E :- The report definition could not be saved.");
			response.setStatus(500);
		}
		catch(IOException ioe) {

			st_logger.error("An IO error has occurred.");
			st_logger.error(ioe.getMessage(), ioe);
			st_logger.error("CRALUR0013E :- The report definition could not be saved.");
			response.setStatus(500);
		}
		catch(Exception e) {

			st_logger.error("An unknown error has occurred.");
			st_logger.error(e.getMessage(), e);
			st_logger.error("CRALUR0013E :- The report definition could not be saved.");
			response.setStatus(500);
		}
		
		st_logger.trace("Leaving the method");
	}
	
	/**
	 * Returns the parameter only if its whole value matches a pattern chosen by the name, and
	 * returns null otherwise. For example End_Date_Span=30 returns 30, while 30d returns null.
	 */
	public synchronized String getVerifiedParameter(HttpServletRequest request, String strParameter) {
		st_logger.debug("The parameter being verified is :- " + strParameter + " with value :- " + request.getParameter(strParameter));
		
		if (request == null || strParameter == null){
			st_logger.debug("request or strParameter is null. Returning null value.");
			return null;
		}
		
		if (strParameter.startsWith("Product")){
			// Names starting with Product allow letters, digits, spaces, underscore, period, plus,
			// comma, slash and hyphen.
			String productRegex = "[a-z A-Z 0-9 _ \\. \\+ \\, /  \\- ]*";
			String paramValue = request.getParameter(strParameter);
			if (paramValue != null && paramValue.matches(productRegex)){
				st_logger.debug("returning " + paramValue);
				return paramValue;
			}
			else{
				st_logger.debug("returning null.");
				return null;
			}
		}else if(strParameter.equals("End_Date_Span")){
			// Digits only; because the pattern uses *, an empty value matches too and is returned
			// as the empty string.
			String productRegex = "[0-9]*";
			String paramValue = request.getParameter(strParameter);
			if (paramValue != null && paramValue.matches(productRegex)){
				st_logger.debug("returning " + paramValue);
				return paramValue;
			}
			else{
				st_logger.debug("returning null.");
				return null;
			}
		}else{
			// Any other parameter name gives null, whatever its value.
			st_logger.debug("returning null.");
			return null;
		}		
	}

	/**
	 * Compares canonical paths, so dot segments and links are resolved first. The file must lie
	 * strictly below the directory: the trailing separator rejects the directory itself and any
	 * sibling whose name starts with the same text, e.g. a user2 directory beside user. On a
	 * mismatch it throws IOException, which doPost turns into status 500.
	 */
	private static File requireInside(File fiDirectory, File fiFile) throws IOException {
		
		String strDirectory = fiDirectory.getCanonicalPath();
		
		if(false == fiFile.getCanonicalPath().startsWith(strDirectory + File.separator)) {
			
			throw new IOException("The path " + fiFile.getPath() + " lies outside " + strDirectory);
		}
		
		return fiFile;
	}

	// 0 implies modify, 1 means force create.
	private synchronized Element createUpdateElement(Element elemParentElement, String strElementName,
													 String strElementValue, int iOperationType) {
		
		st_logger.trace("Entering the method");
		
		// Mode 1 always appends a new child; any other mode updates the first child with that
		// name, or appends one if there is none. A null value sets no text, so an existing element
		// keeps its text and a new one stays empty. The element is returned so callers can nest
		// children under it.
		Element elemElement = null;
		
		if(1 == iOperationType) {

			elemElement = new Element(strElementName);

			if(null != strElementValue) {
				
				elemElement.setText(strElementValue);
			}

			elemParentElement.addContent(elemElement);
		}
		else {
			
		    // getChild returns only the first match, so later children with the same name are
		    // never updated here.
		    elemElement = elemParentElement.getChild(strElementName);
		    
			if(null == elemElement) {
				
				elemElement = new Element(strElementName);
				
				if(null != strElementValue) {
					
					elemElement.setText(strElementValue);
				}
				
				elemParentElement.addContent(elemElement);			
			}
			else {
				
				if(null != strElementValue) {
					
					elemElement.setText(strElementValue);
				}
			}
		}
		
		st_logger.debug("Creating/Updating element :- " + strElementName + " with value :- " + strElementValue);
		st_logger.trace("Leaving the method");
		
		return elemElement;
	}
}
