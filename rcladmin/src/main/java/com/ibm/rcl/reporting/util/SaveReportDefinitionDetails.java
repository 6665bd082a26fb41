package com.ibm.rcl.reporting.util;

import com.ibm.rcl.utilities.ARTUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URLDecoder;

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
 * This class/servlet is responsible for saving the details that the user 
 * entered.
 * 
 */
@Controller
@RequestMapping("/reporting/servlets/SaveReportDefinitionDetails")
public class SaveReportDefinitionDetails extends HttpServlet
{

	private static final long serialVersionUID = 1L;

	@Autowired
	@Resource
	private Environment environment;

	private InputValidator inputValidator = new InputValidator();

	@RequestMapping(method = RequestMethod.POST)
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		boolean bDidWeSucceed = true;
		st_logger.trace("Entering the method");
		try
		{
			//fiReportQueriesDirectory is the File object representing the Definitions directory inside the Reports directory.
			st_logger.trace("Creating/Updating the Queries directory inside the Reports directory");
			// Every user's definitions live under this one shared Definitions directory beneath
			// the home path.
			File fiReportQueriesDirectory = new File(ARTUtilities.homePath + "/Reports/Definitions");
			// A failed mkdirs stops the request with status 500 and no body, before any request
			// parameter is read.
			if(fiReportQueriesDirectory.exists() == false)
			{
				bDidWeSucceed = fiReportQueriesDirectory.mkdirs();
				if(bDidWeSucceed == false)
				{
					response.setStatus(500);
					st_logger.debug("Ready to send the response back to the client.500 because Queries directory creation failed.");
					return;
				}
			}

			st_logger.trace("Creating/Updating the User's directory inside the Queries directory inside the Reports directory");
			//fiReportQueriesUserDirectory is the File object representing the User's directory inside the Definitions directory inside the Reports directory.
			File fiReportQueriesUserDirectory = new File(ARTUtilities.homePath + "/Reports/Definitions/" + request.getSession().getAttribute("Username").toString());

			// The per-user directory is named from the session's Username attribute. A session
			// without that attribute ends in the generic catch with status 500.
			if(fiReportQueriesUserDirectory.exists() == false)
			{
				bDidWeSucceed = fiReportQueriesUserDirectory.mkdirs();
				if(bDidWeSucceed == false)
				{
					response.setStatus(500);
					st_logger.debug("Ready to send the response back to the client.500 because Queries User's directory creation failed.");
					return;
				}
			}

			//strReportDefinitionName is the URL decoded name of the report definition.
			String strReportDefinitionName = URLDecoder.decode(request.getParameter("Name"), "UTF-8");
			st_logger.info("The name of the report definition is :- "+strReportDefinitionName);

			//Original_Metric is to find whether there was a change in the report metric afterwards or not.
			String strOriginalMetric = URLDecoder.decode(request.getParameter("Original_Metric"), "UTF-8");
			st_logger.info("The original metric of the report definition is :- " + strOriginalMetric);

			String strLatestMetric = URLDecoder.decode(request.getParameter("Metric"), "UTF-8");
			st_logger.info("The new metric of the report definition is :- " + strLatestMetric);

			// File names follow name_metric&creationTime.xml. For example, Name "Usage", Metric
			// "Peak" and Creation_Time "123" give "Usage_Peak&123.xml".
			String strPathToReportDefinition = null;
			//The report metric has not changed.
			if(strOriginalMetric.equals(strLatestMetric))
			{
				//strPathToReportDefinition stores the path to the current query file used in this report.
				strPathToReportDefinition = fiReportQueriesUserDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_" + strOriginalMetric + "&" + request.getParameter("Creation_Time") + ".xml";
			}
			else
			{
				//The report metric has changed. The old report definition has to be deleted and a new one needs to be created.
				strPathToReportDefinition = fiReportQueriesUserDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_" + strLatestMetric + "&" + request.getParameter("Creation_Time") + ".xml";
			}

			//strFileExtension is the extension of the associated reports query file
			String strFileExtension = strPathToReportDefinition.substring(strPathToReportDefinition.lastIndexOf("."));
			if((- 1) != strFileExtension.indexOf("'"))
			{
				strPathToReportDefinition = strPathToReportDefinition.substring(0, strPathToReportDefinition.lastIndexOf("."));
				strFileExtension = strFileExtension.substring(0, strFileExtension.indexOf("'"));
				strPathToReportDefinition = strPathToReportDefinition + strFileExtension;
			}
			st_logger.debug("The canonical path to the query file for the current report is :- " + strPathToReportDefinition);

			// From here on, the path is rebuilt from the metric comparison, and the path computed
			// above is replaced.
			bDidWeSucceed = true;
			//The report metric has changed. So the associated query file needs to be recreated/renamed.
			if (!strOriginalMetric.equals(strLatestMetric))
			{

				//The contents of the older query file is copied to the newer query file.
				FileUtils.copyFile(new File(ARTUtilities.validateFilePath(requireInsideDirectory(fiReportQueriesUserDirectory, fiReportQueriesUserDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_" + strOriginalMetric + "&" + request.getParameter("Creation_Time") + ".xml"))),
						new File(ARTUtilities.validateFilePath(requireInsideDirectory(fiReportQueriesUserDirectory, fiReportQueriesUserDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_" + strLatestMetric + "&" + request.getParameter("Creation_Time") + ".xml"))), true);

				//The older query file is deleted from the system.
				strPathToReportDefinition = fiReportQueriesUserDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_" + strOriginalMetric + "&" + request.getParameter("Creation_Time") + ".xml";
				st_logger.debug("The absolute path to the previous query file which has been deleted is :- " + strPathToReportDefinition);

				// Both old and new paths must resolve inside the user's directory, or an
				// IOException ends the request with 500.
				File fiFileToDelete = new File(ARTUtilities.validateFilePath(requireInsideDirectory(fiReportQueriesUserDirectory, strPathToReportDefinition)));

				// A failed delete is only logged. The save still goes on, and both files then
				// exist.
				bDidWeSucceed = fiFileToDelete.delete();
				st_logger.debug("The File Deletion Status is :- " + bDidWeSucceed);

				strPathToReportDefinition = fiReportQueriesUserDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_" + strLatestMetric + "&" + request.getParameter("Creation_Time") + ".xml";

			}
			else
			{
				//strPathToReportDefinition stores the path to the current query file used in this report.
				strPathToReportDefinition = fiReportQueriesUserDirectory.getCanonicalPath() + File.separator + strReportDefinitionName + "_" + strLatestMetric + "&" + request.getParameter("Creation_Time") + ".xml";
			}

			Document docReportDefinitionFile = null;
			SAXBuilder saxBuilder = new SAXBuilder();
			// This is the file that is read here and later overwritten by the output step.
			File fiReportDefinition = new File(ARTUtilities.validateFilePath(requireInsideDirectory(fiReportQueriesUserDirectory, strPathToReportDefinition)));
			Element elemRoot = null;
			saxBuilder.setEntityResolver(new IgnoreExternalEntitiesInXML());
			// If the file is missing or cannot be parsed, a fresh report_definition root is used.
			// Any unparsed content is then replaced on save.
			try
			{
				docReportDefinitionFile = saxBuilder.build(fiReportDefinition);
				elemRoot = docReportDefinitionFile.getRootElement();
			}
			catch(Exception e)
			{
				elemRoot = new Element("report_definition");
				docReportDefinitionFile = new Document(elemRoot);
			}

			//---The name of the report is replaced with the URL decoded value.---
			createUpdateElement(elemRoot, "name", strReportDefinitionName, 0);

			//---The description is replaced with the URL decoded value.---
			if(null != request.getParameter("Description"))
			{
				createUpdateElement(elemRoot, "description", URLDecoder.decode(request.getParameter("Description"), "UTF-8"), 0);
			}

			//strLatestMetric is the renamed report metric.
			if(null != request.getParameter("Metric"))
			{
				createUpdateElement(elemRoot, "metric", strLatestMetric, 0);
			}
			//The metric flavours are only updated when the validated parameter yields a value.
			String metricFlavours = inputValidator.validateMetricSterotypes(request.getParameter("MetricFlavours"));
			if(null != metricFlavours)
			{
				createUpdateElement(elemRoot, "metric_flavours", metricFlavours, 0);
			}
			else
			{
				st_logger.trace("No metric flavour parameter found. Not modifying metric flavours");
			}

			int iLoopCounter = 1;
			//---All the license servers are replaced with the URL decoded values.---
			if(null != request.getParameter("Server_0"))
			{
				// The old servers element is removed first, because type 1 would otherwise append
				// a second one. Names and addresses go into the one servers element as alternating
				// name/address children.
				elemRoot.removeChild("servers");
				Element elemServers = createUpdateElement(elemRoot, "servers", null, 1);
				createUpdateElement(elemServers, "name", URLDecoder.decode(request.getParameter("UserGivenNames_0"), "UTF-8"), 1);
				createUpdateElement(elemServers, "address", URLDecoder.decode(request.getParameter("Server_0"), "UTF-8"), 1);
				// Indexes must be contiguous. The loop stops at the first missing Server_n, so
				// anything after a gap is ignored. A missing UserGivenNames_n for a present
				// Server_n makes decode fail and the request ends with 500.
				String strLicenseServer = request.getParameter("Server_" + iLoopCounter);
				String strLicenseServerName = request.getParameter("UserGivenNames_" + iLoopCounter);
				while(null != strLicenseServer)
				{
					createUpdateElement(elemServers, "name", URLDecoder.decode(strLicenseServerName, "UTF-8"), 1);
					createUpdateElement(elemServers, "address", URLDecoder.decode(strLicenseServer, "UTF-8"), 1);
					iLoopCounter ++;

					strLicenseServer = request.getParameter("Server_" + iLoopCounter);
					strLicenseServerName = request.getParameter("UserGivenNames_" + iLoopCounter);
				}
			}

			if(null != request.getParameter("Product_0"))
			{
				elemRoot.removeChild("products");
				Element elemProducts = createUpdateElement(elemRoot, "products", null, 1);
				//---All the products are replaced with the URL decoded and validated values.---
				createUpdateElement(elemProducts, "name", inputValidator.validateProducts(URLDecoder.decode(request.getParameter("Product_0"), "UTF-8")), 1);
				iLoopCounter = 1;
				String strProduct = request.getParameter("Product_"+iLoopCounter);
				if(null != strProduct)
				{
					strProduct = inputValidator.validateProducts(URLDecoder.decode(strProduct, "UTF-8"));
				}
				// The loop ends at the first index whose parameter is absent or whose validated
				// value is null.
				while(null != strProduct)
				{
					createUpdateElement(elemProducts, "name", strProduct, 1);
					iLoopCounter ++;
					strProduct = request.getParameter("Product_"+iLoopCounter);
					if(null != strProduct)
					{
						strProduct = inputValidator.validateProducts(URLDecoder.decode(strProduct, "UTF-8"));
					}
				}
			}

			//---The color codes of the license servers are replaced with the URL decoded values which are JSON objects.---
			if(null != request.getParameter("Color_Codes"))
			{
				// The decoded text must be a JSON object. Otherwise a JSONException ends the
				// request with 500.
				JSONObject objJSONColorCodes = new JSONObject(URLDecoder.decode(request.getParameter("Color_Codes"), "UTF-8"));
				if(null != objJSONColorCodes)
				{
					// An empty colorCodes array leaves any stored color_codes unchanged. A
					// non-empty one is stored as the object's JSON text.
					if(0 < objJSONColorCodes.getJSONArray("colorCodes").length())
					{
						createUpdateElement(elemRoot, "color_codes", objJSONColorCodes.toString(), 0);
					}
				}
			}

			if(null != request.getParameter("Type_0"))
			{
				elemRoot.removeChild("license_type");
				Element elemLicenseType = createUpdateElement(elemRoot, "license_type", null, 1);
				//---All the license types are replaced with the URL decoded values.---
				createUpdateElement(elemLicenseType, "name", URLDecoder.decode(request.getParameter("Type_0"), "UTF-8"), 1);
				iLoopCounter = 1;
				String strType = request.getParameter("Type_"+iLoopCounter);
				while(null != strType)
				{
					createUpdateElement(elemLicenseType, "name", URLDecoder.decode(strType, "UTF-8"), 1);
					iLoopCounter ++;
					strType = request.getParameter("Type_"+iLoopCounter);
				}
			}
			if(null != request.getParameter("Frequency"))
			{
				createUpdateElement(elemRoot, "frequency", request.getParameter("Frequency"), 0);
			}

			// A fixed start date and a span/hops pair exclude each other. If both are sent, the
			// span block runs later and its removal of start_date wins.
			if(null != request.getParameter("Start_Date"))
			{
				createUpdateElement(elemRoot, "start_date", request.getParameter("Start_Date"), 0);
				//---Remove the other similar fields to prevent duplicity of values---
				elemRoot.removeChild("start_date_span");
				elemRoot.removeChild("start_date_hops");
			}

			if(null != request.getParameter("Start_Date_Span"))
			{
				createUpdateElement(elemRoot, "start_date_span", request.getParameter("Start_Date_Span"), 0);
				// A missing Start_Date_Hops creates or keeps the element without changing its
				// text.
				createUpdateElement(elemRoot, "start_date_hops", request.getParameter("Start_Date_Hops"), 0);
				//---Remove the other similar fields to prevent duplicity of values---
				elemRoot.removeChild("start_date");
			}

			if(null != request.getParameter("End_Date"))
			{
				createUpdateElement(elemRoot, "end_date", request.getParameter("End_Date"), 0);
				//---Remove the other similar fields to prevent duplicity of values---
				elemRoot.removeChild("end_date_span");
				elemRoot.removeChild("end_date_hops");
			}

			if(null != request.getParameter("End_Date_Span"))
			{
				// Only digit strings pass verification. On null, the existing end_date_span text
				// is kept, but end_date is still removed.
				createUpdateElement(elemRoot, "end_date_span", getVerifiedParameter(request, "End_Date_Span"), 0);
				createUpdateElement(elemRoot, "end_date_hops", request.getParameter("End_Date_Hops"), 0);
				//---Remove the other similar fields to prevent duplicity of values---
				elemRoot.removeChild("end_date");
			}

			// If Chargeback_Group_UUID_0 is also sent, the groups removed here are rebuilt just
			// below.
			if(null != request.getParameter("No_Chargeback_Groups"))
			{
				elemRoot.removeChild("chargeback_groups");
			}

			if(null != request.getParameter("Chargeback_Group_UUID_0"))
			{
				elemRoot.removeChild("chargeback_groups");
				Element elemChargebackGroups = createUpdateElement(elemRoot, "chargeback_groups", null, 1);
				//---All the chargeback groups are replaced with the URL decoded values.---
				createUpdateElement(elemChargebackGroups, "uuid", URLDecoder.decode(request.getParameter("Chargeback_Group_UUID_0"), "UTF-8"), 1);
				createUpdateElement(elemChargebackGroups, "name", URLDecoder.decode(request.getParameter("Chargeback_Group_Name_0"), "UTF-8"), 1);
				iLoopCounter = 1;
				String strChargebackGroupUUID = request.getParameter("Chargeback_Group_UUID_"+iLoopCounter);
				String strChargebackGroupName = request.getParameter("Chargeback_Group_Name_"+iLoopCounter);
				while(null != strChargebackGroupUUID)
				{
					createUpdateElement(elemChargebackGroups, "uuid", URLDecoder.decode(strChargebackGroupUUID, "UTF-8"), 1);
					createUpdateElement(elemChargebackGroups, "name", URLDecoder.decode(strChargebackGroupName, "UTF-8"), 1);
					iLoopCounter ++;
					strChargebackGroupUUID = request.getParameter("Chargeback_Group_UUID_"+iLoopCounter);
					strChargebackGroupName = request.getParameter("Chargeback_Group_Name_"+iLoopCounter);
				}
			}
			if(null != request.getParameter("Chart_Type"))
			{
				createUpdateElement(elemRoot, "chart_type", request.getParameter("Chart_Type"), 0);
			}

			if(null != request.getParameter("Chart_Width"))
			{
				createUpdateElement(elemRoot, "chart_width", request.getParameter("Chart_Width"), 0);
			}

			if(null != request.getParameter("Chart_Height"))
			{
				createUpdateElement(elemRoot, "chart_height", request.getParameter("Chart_Height"), 0);
			}

			if(null != request.getParameter("Locale_Code"))
			{
				createUpdateElement(elemRoot, "locale_code", request.getParameter("Locale_Code"), 0);
			}

			if(null != request.getParameter("Offset"))
			{
				createUpdateElement(elemRoot, "offset", request.getParameter("Offset"), 0);
			}

			if(null != request.getParameter("TimeZoneID"))
			{
				createUpdateElement(elemRoot, "timezoneid", request.getParameter("TimeZoneID"), 0);
			}

			//---The report metric has changed. The fields not used by the new metric are deleted.---
			if(!strOriginalMetric.equals(strLatestMetric))
			{
				//---For Available Licenses and Expiration, the Frequency, License Type, Start Date and End Date are deleted.---
				if (strLatestMetric.equals("Available Licenses") || strLatestMetric.equals("Expiration"))
				{
					elemRoot.removeChild("license_type");
					elemRoot.removeChild("frequency");
					elemRoot.removeChild("start_date");
					elemRoot.removeChild("start_date_hops");
					elemRoot.removeChild("start_date_span");
					elemRoot.removeChild("end_date");
					elemRoot.removeChild("end_date_hops");
					elemRoot.removeChild("end_date_span");
				}
				else if (strLatestMetric.equals("Chargeback"))
				{
					//---For Chargeback, the Frequency field is deleted.---
					elemRoot.removeChild("frequency");
				}
				else if (strLatestMetric.equals("Token Distribution"))
				{
					//---For Token Distribution, the License Type and Frequency fields are deleted.---
					elemRoot.removeChild("license_type");
					elemRoot.removeChild("frequency");
				}
				// Every metric except Chargeback loses its chargeback groups after a metric
				// change.
				if (!strLatestMetric.equals("Chargeback"))
				{
					elemRoot.removeChild("chargeback_groups");
				}
			}

			XMLOutputter xmlOutputter = new XMLOutputter();
			xmlOutputter.setFormat(Format.getPrettyFormat());
			// This overwrites the whole file. The writer's UTF-8 matches the encoding JDOM
			// declares by default in the XML header.
			try (OutputStreamWriter oswWriter = new OutputStreamWriter(new FileOutputStream(fiReportDefinition), "UTF-8"))
			{
				xmlOutputter.output(docReportDefinitionFile, oswWriter);
			}
		}
		catch(FileNotFoundException fnfe)
		{
			// Every failure path ends with status 500 and no body. Success leaves the default
			// status.
			st_logger.error("A File Not Found error has occurred.");
			st_logger.error(fnfe.getMessage(), fnfe);
			st_logger.error("CRALUR0013E :- The report definition could not be saved.");
			response.setStatus(500);
		}
		catch(JSONException jsone)
		{
			st_logger.error("A File Not Found error has occurred.");
			st_logger.error(jsone.getMessage(), jsone);
			st_logger.error("CRALUR0013E :- The report definition could not be saved.");
			response.setStatus(500);
		}
		catch(IOException ioe)
		{
			st_logger.error("An IO error has occurred.");
			st_logger.error(ioe.getMessage(), ioe);
			st_logger.error("CRALUR0013E :- The report definition could not be saved.");
			response.setStatus(500);
		}
		catch(Exception e)
		{
			st_logger.error("An unknown error has occurred.");
			st_logger.error(e.getMessage(), e);
			st_logger.error("CRALUR0013E :- The report definition could not be saved.");
			response.setStatus(500);
		}
		st_logger.trace("Leaving the method");
	}

	public synchronized String getVerifiedParameter(HttpServletRequest request, String strParameter) {
		st_logger.trace("Entering the method");
		st_logger.debug("The parameter being verified is :- "+strParameter+" with value :- " + request.getParameter(strParameter));

		if (request == null || strParameter == null) {
			st_logger.debug("request or strParameter is null. Returning null value.");
			return null;
		}

		// Parameter names starting with "Product" must consist only of letters, digits, spaces and
		// _ . + , / -. The * also lets an empty value pass. For example, "A+B 1.0" is returned and
		// "A&B" gives null.
		if (strParameter.startsWith("Product")) {
			String productRegex = "[a-z A-Z 0-9 _ \\. \\+ \\, /  \\- ]*";
			String paramValue = request.getParameter(strParameter);
			if (paramValue != null && paramValue.matches(productRegex)) {
				st_logger.debug("returning " + paramValue);
				return paramValue;
			} else {
				st_logger.debug("returning null.");
				return null;
			}
		} else if (strParameter.equals("End_Date_Span")) {
			// The digits-only pattern also accepts an empty string.
			String productRegex = "[0-9]*";
			String paramValue = request.getParameter(strParameter);
			if (paramValue != null && paramValue.matches(productRegex)) {
				st_logger.debug("returning " + paramValue);
				return paramValue;
			} else {
				st_logger.debug("returning null.");
				return null;
			}
		} else {
			// Any other parameter name always yields null.
			st_logger.debug("returning null.");
			return null;
		}
	}

	/**
	 * Returns the given path when it resolves to a location inside the given directory.
	 */
	private static String requireInsideDirectory(File fiDirectory, String strPath) throws IOException
	{
		// Both sides are canonicalized, so ".." segments and symbolic links are resolved before
		// the comparison.
		String strBase = fiDirectory.getCanonicalPath();
		String strCanonical = new File(strPath).getCanonicalPath();
		// The trailing separator keeps a sibling such as "/home/alice2" from passing as inside
		// "/home/alice". The directory itself does not pass either.
		if(!strCanonical.startsWith(strBase.endsWith(File.separator) ? strBase : strBase + File.separator))
		{
			throw new IOException("The report definition path is outside the user's directory.");
		}
		// The path is returned as given, not in its canonical form.
		return strPath;
	}

	/**
	 * This method either creates or updates an element/node inside a Jdom2 XML Document.<br>
	 * 
	 * @param elemParentElement is the instance of the Jdom2 Element representing the parent under which this element needs to be added or the element which needs to be updated.
	 * @param strElementName is the name of the element which needs to be added/updated.
	 * @param strElementValue is the value of the element to be added/updated
	 * @param iOperationType denotes the type of operation to be performed .. either a creation or an update
	 * @return the instance of the element that has been created or updated
	 */
	private synchronized Element createUpdateElement(Element elemParentElement, String strElementName, String strElementValue, int iOperationType)
	{
		st_logger.trace("Entering the method");
		/**
		 * elemElement is instance variable of the Jdom2 Element object representing either the child to created
		 * or the element to be updated.
		 */
		Element	elemElement = null;
		//The operation type is to create a new node or element in a Jdom2 Document
		if(1 == iOperationType)
		{
			elemElement = new Element(strElementName);
			if(null != strElementValue)
			{
				elemElement.setText(strElementValue);
			}
			elemParentElement.addContent(elemElement);
		}
		else
		{
			//The operation type is to update an existing node or element in a Jdom2 Document
			elemElement = elemParentElement.getChild(strElementName);
			if(null == elemElement)
			{
				elemElement = new Element(strElementName);
				if(null != strElementValue)
				{
					elemElement.setText(strElementValue);
				}
				elemParentElement.addContent(elemElement);
			}
			else
			{
				if(null != strElementValue)
				{
					elemElement.setText(strElementValue);
				}
			}
		}
		st_logger.debug("Creating/Updating element :- "+strElementName+" with value :- "+strElementValue);
		st_logger.trace("Leaving the method");
		return elemElement;
	}

	//log4j is used to log all the information related to this class.
	private static final Logger st_logger = LogManager.getLogger(SaveReportDefinitionDetails.class);

}
