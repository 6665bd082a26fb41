/*
 * Builds a group-based chargeback report: it loads an SQL template, fills in the request's
 * filters, runs it through a pooled per-user data manager, and turns the rows into per-product and
 * per-group costs. A browser POST enters through doPost, which reads the parameters into the
 * shared objUtilities field; a scheduler can call getGroupBasedChargebackData directly with its
 * own parameter map instead. Processing writes a group-level and a product-level XML export,
 * localizes each, and returns a two-element JSON array. objUtilities carries the parameters
 * between methods, so readConfiguration must run before getQuery and
 * processGroupBasedChargebackData, and the synchronized methods serialize calls on one instance.
 */
package com.ibm.rcl.reporting.dataProviders;

import com.ibm.rcl.data.DatabaseStatementType;
import com.ibm.rcl.data.LicenseDataManager;
import com.ibm.rcl.data.LicenseDataManagerPool;
import com.ibm.rcl.reporting.chargeback.groupmanagement.ARTGroupManager;
import com.ibm.rcl.reporting.chargeback.groupmanagement.ARTGroupManagerFactory;
import com.ibm.rcl.reporting.chargeback.groupmanagement.GroupStatus;
import com.ibm.rcl.reporting.chargeback.groupmanagement.GroupType;
import com.ibm.rcl.reporting.util.Utilities;
import com.ibm.rcl.reporting.util.WriteReportParameters;
import com.ibm.rcl.utilities.GetResourcesFromBundles;
import com.sun.rowset.CachedRowSetImpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONObject;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Spring maps POST requests on this path to doPost; the class also extends HttpServlet.
 */
@Controller
@RequestMapping(value = "/reporting/servlets/GetGroupBasedChargebackData")
public class GetGroupBasedChargebackData extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * Configures objUtilities from the request, then delegates with a null map and false so the
	 * delegate reuses that configuration rather than reading it again. A body is written only for
	 * a non-null result; otherwise, and on any exception, the client gets no body and the outcome
	 * is only logged.
	 */
	@RequestMapping(method = RequestMethod.POST)
	protected synchronized void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		try {
			st_logger.trace("Entering the method");

			if (null != request.getParameterMap()) {
				st_logger.trace("Reading the parameters coming with the request");

				objUtilities = new Utilities();
				objUtilities.readConfiguration(
						request.getParameterMap(),
						3);

				// The session must hold a "Username" attribute; if it is absent, toString throws
				// and the catch below logs the error, so no response is written.
				String strUserName = request.getSession().getAttribute("Username").toString();
				st_logger.debug("The current logged-in user is :- " + strUserName);

				String strResponse = getGroupBasedChargebackData(
						null,
						strUserName,
						false);

				if (null != strResponse) {
					response.setHeader("Content-type", "text/plain; charset=UTF-8");
					OutputStream osResponse = response.getOutputStream();

					// The UTF-8 encoding is computed a second time just for the length, so offset
					// 0 and that length cover the whole encoded string.
					osResponse.write(
							strResponse.getBytes("UTF-8"),
							0,
							strResponse.getBytes("UTF-8").length);

					osResponse.flush();
					osResponse.close();
					st_logger.debug("Ready to send the response back to the client.");
				} else {
					st_logger.info("CRALUR0006I :- No license usage information is available for the selected parameters.");
				}
			} else {
				st_logger.error("The request is invalid.");
			}
		} catch (Exception ex) {
			st_logger.error("An unknown error has occurred.");
			st_logger.error(ex.getMessage(), ex);
		}

		st_logger.trace("Leaving the method");
	}

	/**
	 * Returns the JSON array string built by processGroupBasedChargebackData, or null when the
	 * query yields no row set or any step throws. The report parameters are still written to a
	 * text file when the row set is null, because that step sits outside the null check.
	 */
	public synchronized String getGroupBasedChargebackData(
			Map<String, String[]> st_mapPOSTRequestParameters,
			String strUserName,
			boolean bIsCalledFromScheduler) {
		CachedRowSetImpl crsFromDatabase = null;
		String strResponseFromDatabase = null;

		try {
			st_logger.trace("Entering the method");

			// The scheduler path has no preceding doPost, so it must build and configure a fresh
			// Utilities from the map it passes; otherwise getQuery would read an unconfigured or
			// stale objUtilities.
			if (bIsCalledFromScheduler) {
				st_logger.trace("Reading the parameters coming with the request");

				objUtilities = new Utilities();
				objUtilities.readConfiguration(
						st_mapPOSTRequestParameters,
						3);
			}

			String strQuery = getQuery();
			// The pool key "Reporting" plus the user name must match the key released in the
			// finally block, so each user's manager is returned after every call.
			LicenseDataManager licenseDataManager = LicenseDataManagerPool.getInstance().getManager("Reporting" + strUserName);
			licenseDataManager.setStatement(strQuery);
			licenseDataManager.setStatementType(DatabaseStatementType.SELECT);

			st_logger.debug("The query to be executed is as follows.");
			st_logger.debug(strQuery);

			// The result is cast to CachedRowSetImpl, a disconnected row set, which lets
			// processing rewind it with beforeFirst.
			crsFromDatabase = (CachedRowSetImpl) licenseDataManager.execute();

			if (null != crsFromDatabase) {
				strResponseFromDatabase = processGroupBasedChargebackData(
						crsFromDatabase,
						strUserName);
			}

			// Localization runs before the parameters are written, so the text file gets the
			// localized start and end dates.
			objUtilities.localizeDataDurationTime();

			WriteReportParameters writeReportParameters = new WriteReportParameters();
			writeReportParameters.writeParametersToATextFile(
					strUserName,
					objUtilities.strReportDefinitionName,
					objUtilities.iTimeInMS,
					new ArrayList<String>(objUtilities.mapLicenseServerHostAndUserGivenNames.values()),
					objUtilities.strarrListOfProducts,
					3,
					objUtilities.strListOfLicenseTypes,
					objUtilities.strFrequency,
					objUtilities.strEffectiveLocalizedStartDate,
					objUtilities.strEffectiveLocalizedEndDate,
					objUtilities.objRequestLocale);
		} catch (Exception ex) {
			st_logger.error("An unknown error has occurred.");
			st_logger.error(ex.getMessage(), ex);
		} finally {
			// The manager must always be released back to the pool.
			LicenseDataManagerPool.getInstance().releaseManager("Reporting" + strUserName);
		}

		st_logger.trace("Leaving the method");
		return strResponseFromDatabase;
	}

	/**
	 * Process the <code>cachedRowSet</code> and create separate XML outputs from it.
	 */
	private synchronized String processGroupBasedChargebackData(
			CachedRowSetImpl crsFromDatabase,
			String strUserName) {
		String strReportData = null;
		try {
			st_logger.trace("Entering the method");

			// Filled with rates keyed by product name followed by license type text; the rate is
			// element 0 of each value array.
			Map<String, String[]> mapProductLicenseTypeAndRatePerUnit = new HashMap<String, String[]>();
			Utilities.loadProductLicenseTypeRatePerUnits(mapProductLicenseTypeAndRatePerUnit);

			Document docReportDataGroupLevel = null;
			Document docReportDataProductLevel = null;

			Element elemRefinedDataGroupLevel = new Element("Refined_Data");
			Element elemRefinedDataProductLevel = new Element("Refined_Data");

			docReportDataGroupLevel = new Document(elemRefinedDataGroupLevel);
			docReportDataProductLevel = new Document(elemRefinedDataProductLevel);

			JSONArray jsonarrProcessedResponse = new JSONArray();
			JSONArray jsonarrGroupLevelCosts = new JSONArray();
			JSONArray jsonarrProductLevelCosts = new JSONArray();

			String strPreviousGroupName = null;
			String strPreviousGroupUUID = null;
			XMLOutputter xmlOutputter = null;
			double dCumulativeCostForGroup = 0;
			// Called before any of the ARTGroupManager.getDetailsOfGroup lookups below; its return
			// value is not kept.
			ARTGroupManagerFactory.getARTManager(GroupType.LDAP);

			// Peeks at the first row to seed the "previous group", so the first loop iteration
			// counts as the same group and no empty group total is emitted. The archived suffix is
			// added exactly as in the loop, so the seeded name matches the name that row gets
			// there.
			if (crsFromDatabase.next()) {
				strPreviousGroupUUID = crsFromDatabase.getString("group_key");
				strPreviousGroupName = crsFromDatabase.getString("group_name");
				if (GroupStatus.ARCHIVED == ARTGroupManager.getDetailsOfGroup(strPreviousGroupUUID).getStatus()) {
					strPreviousGroupName = strPreviousGroupName + " (" + GetResourcesFromBundles.GetResource(objUtilities.objRequestLocale, "archived") + ")";
				}
			}

			// Rewinds the row set; without this the loop would start at the second row and drop
			// the first row's costs.
			crsFromDatabase.beforeFirst();

			// Group totals rely on rows of one group being adjacent; whenever group_key changes,
			// the running total of the previous group is emitted.
			while (crsFromDatabase.next()) {
				String strCurrentGroupUUID = crsFromDatabase.getString("group_key");
				String strCurrentGroupName = crsFromDatabase.getString("group_name");
				String strProduct = crsFromDatabase.getString("product");
				int iLicenseType = crsFromDatabase.getInt("token_count");

				String strLicenseType = null;
				// A non-negative token_count means token licensing; -1, -2 and -3 select the
				// floating and authorized-user types; any value below -3 leaves the license type
				// null.
				if ((0 <= iLicenseType)) {
					strLicenseType = "Tokens";
				} else if (-1 == iLicenseType) {
					strLicenseType = "Floating - Rational License Key Server";
				} else if (-2 == iLicenseType) {
					strLicenseType = "Floating - Collaborative Lifecycle Management";
				} else if (-3 == iLicenseType) {
					strLicenseType = "Authorized User - Collaborative Lifecycle Management";
				}
				// totalLicenseHours is read as text and parsed; a null or non-numeric value
				// throws, and the outer catch then abandons the whole report and returns null.
				double dLicenseHours = new Double(crsFromDatabase.getString("totalLicenseHours"));
				double dRatePerUnit = 0;

				if (GroupStatus.ARCHIVED == ARTGroupManager.getDetailsOfGroup(strCurrentGroupUUID).getStatus()) {
					strCurrentGroupName = strCurrentGroupName + " (" + GetResourcesFromBundles.GetResource(objUtilities.objRequestLocale, "archived") + ")";
				}

				try {
					// An empty rate map gives a rate of 0; a missing product and type key or an
					// unparsable rate also throws inside this try and leaves the rate at 0, so the
					// row costs 0. Example: 12.5 hours at a rate of 4.0 costs 50.0.
					dRatePerUnit = (false == mapProductLicenseTypeAndRatePerUnit.isEmpty()) ? new Double(mapProductLicenseTypeAndRatePerUnit.get(strProduct + strLicenseType)[0]) : 0;
				} catch (Exception e) {}

				Element elemRecord = new Element("Record");

				Element elemGroupName = new Element("Group");
				elemGroupName.setText(strCurrentGroupName);
				elemRecord.addContent(elemGroupName);

				Element elemProductName = new Element("Product");
				elemProductName.setText(strProduct);
				elemRecord.addContent(elemProductName);

				Element elemLicenseType = new Element("License_Type");
				elemLicenseType.setText(strLicenseType);
				elemRecord.addContent(elemLicenseType);

				Element elemLicenseHours = new Element("License_Hours");
				elemLicenseHours.setText(new Double(dLicenseHours).toString());
				elemRecord.addContent(elemLicenseHours);

				Element elemRatePerUnit = new Element("Rate_Per_Unit");
				elemRatePerUnit.setText(new Double(dRatePerUnit).toString());
				elemRecord.addContent(elemRatePerUnit);

				Element elemCost = new Element("Cost");
				elemCost.setText(new Double(dLicenseHours * dRatePerUnit).toString());
				elemRecord.addContent(elemCost);

				// Every row becomes one product-level record, while group-level records are added
				// only when a group closes.
				docReportDataProductLevel.getRootElement().addContent(elemRecord);

				// Since multiple products are mapped to the group we need to keep on adding costs from all the products.
				JSONObject jsonobjGroupProductAndCost = new JSONObject();
				jsonobjGroupProductAndCost.put("GroupUUID", strCurrentGroupUUID);
				jsonobjGroupProductAndCost.put("GroupName", strCurrentGroupName);
				jsonobjGroupProductAndCost.put("Product", strProduct);
				jsonobjGroupProductAndCost.put("LicenseType", strLicenseType);
				jsonobjGroupProductAndCost.put("LicenseHours", objUtilities.getLocalizedDisplayForNumbers(dLicenseHours));
				jsonobjGroupProductAndCost.put("LicenseHoursNumericValue", (dLicenseHours));
				jsonobjGroupProductAndCost.put("RatePerUnit", objUtilities.getLocalizedDisplayForCurrency(dRatePerUnit));
				jsonobjGroupProductAndCost.put("RatePerUnitNumericValue", (dRatePerUnit));
				jsonobjGroupProductAndCost.put("Cost", objUtilities.getLocalizedDisplayForCurrency(dLicenseHours * dRatePerUnit));
				jsonobjGroupProductAndCost.put("CostNumericValue", (dLicenseHours * dRatePerUnit));
				jsonarrProductLevelCosts.add(jsonobjGroupProductAndCost);

				// Example: rows A cost 10, A cost 5, B cost 7. Both A rows add up to 15; when B
				// arrives, A is emitted with 15 and the total restarts at B's 7, which the code
				// after the loop emits.
				if (strCurrentGroupUUID.equals(strPreviousGroupUUID)) {
					dCumulativeCostForGroup += (dLicenseHours * dRatePerUnit);
				} else {
					JSONObject jsonobjGroupAndCost = new JSONObject();
					jsonobjGroupAndCost.put("GroupUUID", strPreviousGroupUUID);
					jsonobjGroupAndCost.put("GroupName", strPreviousGroupName);
					jsonobjGroupAndCost.put("Cost", objUtilities.getLocalizedDisplayForCurrency(dCumulativeCostForGroup));
					jsonobjGroupAndCost.put("CostNumericValue", (dCumulativeCostForGroup));
					jsonarrGroupLevelCosts.add(jsonobjGroupAndCost);

					Element elemRecord1 = new Element("Record");

					Element elemGroupName1 = new Element("Group");
					elemGroupName1.setText(strPreviousGroupName);
					elemRecord1.addContent(elemGroupName1);

					Element elemCost1 = new Element("Cost");
					elemCost1.setText(new Double(dCumulativeCostForGroup).toString());
					elemRecord1.addContent(elemCost1);

					docReportDataGroupLevel.getRootElement().addContent(elemRecord1);

					dCumulativeCostForGroup = (dLicenseHours * dRatePerUnit);
					strPreviousGroupUUID = strCurrentGroupUUID;
					strPreviousGroupName = strCurrentGroupName;
				}
			}

			// Emits the last group's JSON total; this is skipped only when the row set had no
			// rows, leaving the group array empty.
			if (strPreviousGroupUUID != null) {
				JSONObject jsonobjGroupAndCost = new JSONObject();
				jsonobjGroupAndCost.put("GroupUUID", strPreviousGroupUUID);
				jsonobjGroupAndCost.put("GroupName", strPreviousGroupName);
				jsonobjGroupAndCost.put("Cost", objUtilities.getLocalizedDisplayForCurrency(dCumulativeCostForGroup));
				jsonobjGroupAndCost.put("CostNumericValue", (dCumulativeCostForGroup));
				jsonarrGroupLevelCosts.add(jsonobjGroupAndCost);
			}

			// This XML record for the last group is added even when there were no rows, in which
			// case its name is null and its cost is 0.0.
			Element elemRecord = new Element("Record");

			Element elemGroupName = new Element("Group");
			elemGroupName.setText(strPreviousGroupName);
			elemRecord.addContent(elemGroupName);

			Element elemCost = new Element("Cost");
			elemCost.setText(new Double(dCumulativeCostForGroup).toString());
			elemRecord.addContent(elemCost);

			docReportDataGroupLevel.getRootElement().addContent(elemRecord);

			// The response is [groupLevelCosts, productLevelCosts], each an array of objects that
			// pair localized display strings with numeric values.
			jsonarrProcessedResponse.add(jsonarrGroupLevelCosts);
			jsonarrProcessedResponse.add(jsonarrProductLevelCosts);

			xmlOutputter = new XMLOutputter();
			xmlOutputter.setFormat(Format.getPrettyFormat());

			String strFileName = null;

			// The name joins an optional report-definition prefix, the export type and the
			// timestamp with "&", so repeated runs with different iTimeInMS values produce
			// distinct files.
			if (null == objUtilities.strReportDefinitionName) {
				strFileName = "Group_Level_Chargeback&" + objUtilities.iTimeInMS;
			} else {
				strFileName = Utilities.fileNamePart(objUtilities.strReportDefinitionName) + "_Group_Level_Chargeback&" + objUtilities.iTimeInMS;
			}

			objUtilities.writeExportedDataToAFile(
					st_logger,
					xmlOutputter.outputString(docReportDataGroupLevel),
					strFileName,
					"xml",
					strUserName);

			// Points to RCLADMIN_HOME/Reports/Data/<user>/<name>.xml and is passed to
			// createAndLocalizeExportedData together with the export type.
			String strPathToDataFile = System.getProperty("RCLADMIN_HOME") + File.separator + "Reports" + File.separator
					+ "Data" + File.separator + strUserName + File.separator + strFileName + ".xml";

			objUtilities.createAndLocalizeExportedData(
					"Group_Level_Chargeback",
					null,
					strPathToDataFile);

			// The product-level export repeats the group-level steps with its own document and
			// file name; strFileName is reused.
			xmlOutputter = new XMLOutputter();
			xmlOutputter.setFormat(Format.getPrettyFormat());

			strFileName = null;

			if (null == objUtilities.strReportDefinitionName) {
				strFileName = "Product_Level_Chargeback&" + objUtilities.iTimeInMS;
			} else {
				strFileName = Utilities.fileNamePart(objUtilities.strReportDefinitionName) + "_Product_Level_Chargeback&" + objUtilities.iTimeInMS;
			}

			objUtilities.writeExportedDataToAFile(
					st_logger,
					xmlOutputter.outputString(docReportDataProductLevel),
					strFileName,
					"xml",
					strUserName);

			strPathToDataFile = System.getProperty("RCLADMIN_HOME") + File.separator + "Reports" + File.separator
					+ "Data" + File.separator + strUserName + File.separator + strFileName + ".xml";

			objUtilities.createAndLocalizeExportedData(
					"Product_Level_Chargeback",
					null,
					strPathToDataFile);

			strReportData = jsonarrProcessedResponse.toString();

			// The presentation JSON is saved to a file only when a report definition name was
			// supplied.
			if (null != objUtilities.strReportDefinitionName) {
				strFileName = Utilities.fileNamePart(objUtilities.strReportDefinitionName) + "_Presentation_Chargeback&" + objUtilities.iTimeInMS;

				objUtilities.writeExportedDataToAFile(
						st_logger,
						strReportData,
						strFileName,
						"json",
						strUserName);
			}
		} catch (Exception e) {
			st_logger.error("An unknown error has occurred.");
			st_logger.error(e.getMessage(), e);
		}

		st_logger.trace("Leaving the method");
		return strReportData;
	}

	/**
	 * Picks the query template by whether user names are case sensitive, fills each placeholder
	 * with a value prepared in objUtilities and flattens it to one line. Any failure is logged and
	 * rethrown as IOException, which the caller's catch handles, and the stream is closed in both
	 * cases.
	 */
	private String getQuery() throws IOException {
		String strQuery = null;
		InputStream isQueryFile = null;

		try {
			st_logger.trace("Entering the method");

			if (objUtilities.isUserNameCaseSensitive()) {
				isQueryFile = this.getClass().getClassLoader().getResourceAsStream("GroupBasedChargebackProductsSQLQuery.txt");
			} else {
				isQueryFile = this.getClass().getClassLoader().getResourceAsStream("GroupBasedChargebackProductsSQLQuery_CaseInsensitive.txt");
			}

			// If the resource cannot be found the stream is null, IOUtils throws, and the failure
			// is wrapped in IOException below.
			strQuery = IOUtils.toString(isQueryFile, "UTF-8");

			// replaceAll treats each value as a regex replacement string, so a "$" or backslash
			// inside a value is read as a group reference or an escape, not as literal text.
			strQuery = strQuery.replaceAll("===LICENSESERVERS===", objUtilities.strRegularExpressionForLicenseServers);
			strQuery = strQuery.replaceAll("===PRODUCTS===", objUtilities.strRegularExpressionForProducts);
			strQuery = strQuery.replaceAll("===LICENSETYPES===", objUtilities.strRegularExpressionForLicenseTypes);
			strQuery = strQuery.replaceAll("===GROUPUUID===", objUtilities.strRegularExpressionForGroupUUIDs);
			strQuery = strQuery.replaceAll("===STARTTIME===", objUtilities.strStartDate);
			strQuery = strQuery.replaceAll("===ENDTIME===", objUtilities.strEndDate);

			// Windows line endings are removed before bare newlines, so no lone carriage return is
			// left behind; tabs go first.
			strQuery = strQuery.replaceAll("\\t", "");
			strQuery = strQuery.replaceAll("\\r\\n", "");
			strQuery = strQuery.replaceAll("\\n", "");
		} catch (Exception e) {
			st_logger.error("An unknown error has occurred.");
			st_logger.error(e.getMessage(), e);
			throw new IOException(e);
		} finally {
			if (null != isQueryFile) {
				isQueryFile.close();
			}
		}

		st_logger.trace("Leaving the method");
		return strQuery;
	}

	/**
	 * Replaced on each doPost or scheduler call and read by every later step, so all steps of one
	 * report must run on the same configured instance.
	 */
	private Utilities objUtilities = null;
	private static final Logger st_logger = LogManager.getLogger(GetGroupBasedChargebackData.class);

}
