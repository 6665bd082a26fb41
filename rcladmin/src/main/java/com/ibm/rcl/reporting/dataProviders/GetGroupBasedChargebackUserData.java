/*
 * Builds a user-level chargeback report as an XML data file. A POST, or a scheduler call to
 * getGroupBasedChargebackData, loads the report parameters into the shared objUtilities. getQuery
 * fills a stored SQL template from those parameters, and the query runs on a pooled
 * LicenseDataManager keyed by user. processGroupBasedChargebackData then turns each row into a
 * Record holding group, user, host, product, license type, hours, rate and cost, writes the XML
 * under the user's data folder and passes it on for localized export. Parameters travel through
 * instance state rather than arguments, so the configuration step must run before getQuery.
 */
package com.ibm.rcl.reporting.dataProviders;

import com.ibm.rcl.data.DatabaseStatementType;
import com.ibm.rcl.data.LicenseDataManager;
import com.ibm.rcl.data.LicenseDataManagerPool;
import com.ibm.rcl.datamigration.ConstantsForMigration;
import com.ibm.rcl.reporting.chargeback.groupmanagement.ARTGroupManager;
import com.ibm.rcl.reporting.chargeback.groupmanagement.ARTGroupManagerFactory;
import com.ibm.rcl.reporting.chargeback.groupmanagement.GroupStatus;
import com.ibm.rcl.reporting.chargeback.groupmanagement.GroupType;
import com.ibm.rcl.reporting.util.Utilities;
import com.ibm.rcl.utilities.GetResourcesFromBundles;
import com.sun.rowset.CachedRowSetImpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping(value = { "/reporting/servlets/GetGroupBasedChargebackUserData" })
public class GetGroupBasedChargebackUserData extends HttpServlet
{
	private static final long serialVersionUID = 1L;

	// The logger
	private static final Logger st_logger = LogManager.getLogger(GetGroupBasedChargebackUserData.class);

	
	// Shared by every instance; reassigned on each run to the manager borrowed from the pool,
	// which is handed back under the same key when the run ends.
	private static LicenseDataManager st_licenseDataManager = null;

	/**
	 * Object instance of Utilities
	 */
	private Utilities objUtilities = new Utilities();
	
    // Synchronized so that one request's parameters in objUtilities are not overwritten by another
    // request before its report is built; the nested synchronized calls reenter the same monitor.
    @RequestMapping(method = org.springframework.web.bind.annotation.RequestMethod.POST)
	@Override
	protected synchronized void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		try
		{
			st_logger.trace("Entering the method");
	        
			// If we hit a valid request go ahead and do the work
			if(null != request.getParameterMap())
			{
				st_logger.trace("Reading the parameters coming with the request");

				// Stores the request parameters in objUtilities, where getQuery and
				// processGroupBasedChargebackData read them later.
				objUtilities.readConfiguration(request.getParameterMap(), 3);
				// A session with no "Username" attribute makes toString throw, which lands in the
				// catch below, so nothing is sent.
				String strUserName = request.getSession().getAttribute("Username").toString();
				st_logger.debug("The current logged-in user is :- " + strUserName);
				
				// Passes a null map and false because the parameters were already loaded above;
				// the scheduler path passes its own map and true instead.
				String strResponse = getGroupBasedChargebackData(null, strUserName, false);

		       // Send response to client
		       if(null !=  strResponse)
		       {
					response.setHeader("Content-type", "text/plain; charset=UTF-8");
					OutputStream osResponse = response.getOutputStream();
		            // The body is the UTF-8 bytes of the returned string; when that string is null
		            // nothing is written and only an info line is logged.
		            osResponse.write(strResponse.getBytes("UTF-8"), 0, strResponse.getBytes("UTF-8").length);
					osResponse.flush();
					osResponse.close();
					st_logger.debug("Ready to send the response back to the client.");
		       }
		       else
		       {
		            st_logger.info("CRALUR0006I :- No license usage information is available for the selected parameters.");
		       }
			}
			else
			{
				st_logger.error("The request is invalid.");
			}
		}
		catch (Exception ex)
		{
			st_logger.error("An unknown error has occurred.");
			st_logger.error(ex.getMessage(), ex);
		}

		st_logger.trace("Leaving the method");
	}
    
    // Runs the chargeback query and builds the report. The pool manager is fetched and released
    // under "Reporting" plus the user name, so user "ann" uses the key "Reportingann". Any
    // exception is logged and null is returned.
    public synchronized String getGroupBasedChargebackData(Map<String, String[]> st_mapPOSTRequestParameters, String strUserName, boolean bIsCalledFromScheduler)
    {
		// The response built from the data fetched from the database
    	String strResponseFromDatabase = null;

        try
        {
			st_logger.trace("Entering the method");

			// Only scheduler calls load parameters here; HTTP calls have already done so in
			// doPost.
			if(bIsCalledFromScheduler)
			{
				st_logger.trace("Reading the parameters coming with the request");
				objUtilities.readConfiguration(st_mapPOSTRequestParameters, 3);
			}
			
	        String strQuery = getQuery();
	
	        st_licenseDataManager = LicenseDataManagerPool.getInstance().getManager("Reporting"+strUserName);
	
	        st_licenseDataManager.setStatement(strQuery);
	        st_licenseDataManager.setStatementType(DatabaseStatementType.SELECT);
	
	        st_logger.debug("The query to be executed is as follows.");
	        st_logger.debug(strQuery);
	        
	        // A null row set skips processing, which leaves the result null.
	        CachedRowSetImpl crsFromDatabase=(CachedRowSetImpl)st_licenseDataManager.execute();
	
	        if (null != crsFromDatabase)
	        {
				strResponseFromDatabase = processGroupBasedChargebackData(crsFromDatabase, strUserName);
	        }
	        
	        LicenseDataManagerPool.getInstance().releaseManager("Reporting"+strUserName);
        }
        catch(Exception ex)
        {
			st_logger.error("An unknown error has occurred.");
			st_logger.error(ex.getMessage(), ex);
        }

		st_logger.trace("Leaving the method");

		return strResponseFromDatabase;
    }
    
	/**
	 * @param crsFromDatabase - CachedRowSetImpl from the Database
	 * @return the report data
	 */
	private synchronized String processGroupBasedChargebackData(CachedRowSetImpl crsFromDatabase, String strUserName)
	{
		String strReportData = null;

		try
		{
			st_logger.trace("Entering the method");
			
			Map<String, String[]> mapProductLicenseTypeAndRatePerUnit = new HashMap<String, String[]>();
			
			// Fills the map with keys made of a product name followed by license type text; each
			// value is an array whose first entry is read below as the rate.
			Utilities.loadProductLicenseTypeRatePerUnits(mapProductLicenseTypeAndRatePerUnit);

			String strCurrentGroupUUID;
			String strCurrentGroupName;
			String strUsername;
			String strHostname;
			String strProduct;
			String strLicenseType;
			int iLicenseType;
			double dLicenseHours;
			double dRatePerUnit;

			// To determine the XML data for the user data to be plotted
			Document docReportDataUserLevel = null;
			// Every Record element is appended under this single Refined_Data root.
			Element elemRefinedDataUserLevel = new Element("Refined_Data");
			docReportDataUserLevel = new Document(elemRefinedDataUserLevel);
			
			// Initialise the group manager of type LDAP
			ARTGroupManagerFactory.getARTManager(GroupType.LDAP);
			
			// Starting the loop
			while(crsFromDatabase.next())
			{
				// Get the data from the result set
				strCurrentGroupUUID = crsFromDatabase.getString("group_key");
				strCurrentGroupName = crsFromDatabase.getString("group_name");
				strUsername = crsFromDatabase.getString("username");
				strHostname = crsFromDatabase.getString("hostname");
				strProduct = crsFromDatabase.getString("product");
				iLicenseType = crsFromDatabase.getInt("token_count");
				strLicenseType = null;
				// A non-negative token_count means token licensing, and negative values are
				// matched against the three migration constants. Any other value leaves the
				// license type null, so the rate key ends in "null" and finds no rate unless one
				// is stored under that key.
				if(iLicenseType >= 0)
				{
					strLicenseType = "Tokens";
				}
				else if(iLicenseType == ConstantsForMigration.featTypeFlexDebugValue)
				{
					strLicenseType = "Floating - Rational License Key Server";
				}
				else if(iLicenseType == ConstantsForMigration.featTypeJazzFloatingValue)
				{
					strLicenseType = "Floating - Collaborative Lifecycle Management";
				}
				else if(iLicenseType == ConstantsForMigration.featTypeJazzAuthorisedUserValue)
				{
					strLicenseType = "Authorized User - Collaborative Lifecycle Management";
				}
				// A null or non-numeric totalLicenseHours throws here and ends the whole loop
				// through the outer catch, so no file is written.
				dLicenseHours = new Double(crsFromDatabase.getString("totalLicenseHours")).doubleValue();
				dRatePerUnit = 0;
				
				// Check if the group is archived
				// If so, append the localized "archived" label to the group name
				if(GroupStatus.ARCHIVED == ARTGroupManager.getDetailsOfGroup(strCurrentGroupUUID).getStatus())
				{
					strCurrentGroupName = strCurrentGroupName + " (" + GetResourcesFromBundles.GetResource(objUtilities.objRequestLocale, "archived") + ")";
				}
				
				try
				{
					// The key is the product followed by the license type, for example
					// "<product>Tokens". A missing key gives a null array, indexing it throws, and
					// the catch keeps the rate at 0.
					dRatePerUnit = (false == mapProductLicenseTypeAndRatePerUnit.isEmpty()) ?
						new Double(mapProductLicenseTypeAndRatePerUnit.get(strProduct+strLicenseType)[0]).doubleValue() : 0;
				}
				catch(Exception exp)
				{
					// No rate defined, keep the rate at zero
				}

				// The complete xml data for the user attribute
				Element elemRecord = new Element("Record");

				Element elemGroupName = new Element("Group");
				elemGroupName.setText(strCurrentGroupName);
				elemRecord.addContent(elemGroupName);

				Element elemUserName = new Element("Username");
				elemUserName.setText(strUsername);
				elemRecord.addContent(elemUserName);

				Element elemHostName = new Element("Hostname");
				elemHostName.setText(strHostname);
				elemRecord.addContent(elemHostName);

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

				// Cost is hours times rate: 12.5 hours at 2.0 per unit gives "25.0", and with no
				// rate it is "0.0".
				Element elemCost = new Element("Cost");
				elemCost.setText(new Double(dLicenseHours*dRatePerUnit).toString());
				elemRecord.addContent(elemCost);

				docReportDataUserLevel.getRootElement().addContent(elemRecord);
			}// Successful conversion to xml

            XMLOutputter xmlOutputter = new XMLOutputter();
			xmlOutputter.setFormat(Format.getPrettyFormat());
            
			String strFileName = null; 

			// The timestamp after "&" keeps repeated runs apart, and a saved report definition
			// name adds a prefix through fileNamePart.
			if(null == objUtilities.strReportDefinitionName)
			{
				strFileName = "User_Level_Chargeback&" + objUtilities.iTimeInMS;
			}
			else
			{
				strFileName = Utilities.fileNamePart(objUtilities.strReportDefinitionName) + "_User_Level_Chargeback&" + objUtilities.iTimeInMS;
			}

			objUtilities.writeExportedDataToAFile(st_logger, xmlOutputter.outputString(docReportDataUserLevel), strFileName, "xml", strUserName);
			
            // Rebuilt by hand from RCLADMIN_HOME, so it has to stay in step with where
            // writeExportedDataToAFile puts this user's file.
            String strPathToDataFile = (System.getProperty("RCLADMIN_HOME") + File.separator + "Reports" + File.separator + "Data" + File.separator + strUserName + File.separator + strFileName + ".xml" );

			objUtilities.createAndLocalizeExportedData("Chargeback", null, strPathToDataFile);
        }
		catch(Exception e)
		{
			st_logger.error("An unknown error has occurred.");
			st_logger.error(e.getMessage(), e);
		}

		st_logger.trace("Leaving the method");

		return strReportData;
	}

	/**
	 * Method to get the query contents from the underlying query file
	 * @return the query with its placeholders filled in
	 */
	private String getQuery() throws IOException
	{
		String strQuery = null;
		InputStream isQueryFile = null;

		try
		{
			st_logger.trace("Entering the method");
			
			// Get the query from the file
			// Get the query file and get the database input stream
			if(objUtilities.isUserNameCaseSensitive())
			{
				// The case-insensitive template is chosen when user names are not case sensitive;
				// both templates are read from the classpath.
				isQueryFile = this.getClass().getClassLoader().getResourceAsStream("GroupBasedChargebackUsersSQLQuery.txt");
			}
			else
			{
				isQueryFile = this.getClass().getClassLoader().getResourceAsStream("GroupBasedChargebackUsersSQLQuery_CaseInsensitive.txt");
			}
	
			// Get the query as a string
			strQuery = IOUtils.toString(isQueryFile, "UTF-8");

			// Each ===NAME=== marker is replaced with a value from objUtilities. Because
			// replaceAll is used, a "$" or "\" inside those values is read as replacement syntax
			// rather than as literal text.
			strQuery = strQuery.replaceAll("===LICENSESERVERS===", objUtilities.strRegularExpressionForLicenseServers);
			strQuery = strQuery.replaceAll("===PRODUCTS===", objUtilities.strRegularExpressionForProducts);
			strQuery = strQuery.replaceAll("===LICENSETYPES===", objUtilities.strRegularExpressionForLicenseTypes);
			strQuery = strQuery.replaceAll("===GROUPUUID===", objUtilities.strRegularExpressionForGroupUUIDs);
			strQuery = strQuery.replaceAll("===STARTTIME===", objUtilities.strStartDate);
			strQuery = strQuery.replaceAll("===ENDTIME===", objUtilities.strEndDate);

			// Clean up
			strQuery = strQuery.replaceAll("\\t", "");
			// CRLF pairs are stripped before bare LF, and lines are joined with no space added, so
			// the template must keep its own spaces between tokens at line ends.
			strQuery = strQuery.replaceAll("\\r\\n", "");
			strQuery = strQuery.replaceAll("\\n", "");
		}
		catch(Exception e)
		{
			// On a read failure the error is logged and null is returned as the query.
			st_logger.error("An unknown error has occurred.");
			st_logger.error(e.getMessage(), e);
		}
		finally
		{
			if(null != isQueryFile)
			{
				isQueryFile.close();
			}
		}

		st_logger.trace("Leaving the method");

		return strQuery;
	}
}
