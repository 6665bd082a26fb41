package com.ibm.rcl.reporting.restservices;

import com.ibm.rcl.reporting.util.Utilities;
import com.ibm.team.jfs.app.RequestParams;
import com.ibm.team.jfs.app.ThreadContext;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthContextUtil;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.jfs.sdk.samples.hellojfs.internal.HelloBase;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.log4j.Logger;
import org.apache.wink.json4j.JSONObject;

/**
 * This class will be called via a REST service to fetch the daily usage data (user based data) of all the
 * floating licenses from LQE and return that to the client.
 */
public class GetDailyUserUsageData extends HelloBase {

	private Utilities objUtilities = null;
	private Logger logger = null; //The object which will be used for achieving logging-related functionalities

	@Override
	public void doGet(HttpRequest request, HttpResponse response) throws IOException {
		doPost(request, response);
	}// doGet

	/**
	 * This method will take the necessary data needed for querying LQE from the incoming request and
	 * will send it to LQE. Depending on the response of LQE, either an error message or the data coming
	 * from LQE will be returned to the client.
	 */
	@Override
	public void doPost(HttpRequest request, HttpResponse response) throws IOException {
		
		try {
			
			//Initializing logger
			logger = Logger.getLogger(this.getClass().getName());
			logger.trace("Entering the method");
			
			if (null != request.getParams()) {

				//Creating a Utilities object
				logger.trace("Creating a Utilities object");
				objUtilities = new Utilities();

				//Fetching the servlet request object from REST service
				logger.trace("Obtaining the servlet request object from the REST service");
				HttpServletRequest servletRequest = (HttpServletRequest) RequestParams.getServletRequest(request.getParams());

				//Reading the parameters coming with the request
				logger.trace("Reading the parameters coming with the request");
				objUtilities.readConfiguration(servletRequest.getParameterMap(), 2);

				//Getting the current thread context
				logger.debug("Obtaining the current thread context");
				HttpContext threadContext = ThreadContext.get();
				
				//Obtaining the consumer properties from the current thread context
				logger.debug("Obtaining the consumer properties from the current thread context");
				objUtilities.oauthConsumer = OAuthContextUtil.getOAuthConsumerProperties(threadContext);
				
				//Obtaining the access tokens from the current thread context
				logger.debug("Obtaining the access tokens from the current thread context");
				objUtilities.oauthAccessToken = OAuthHelper.getAccessTokenFromRequest(request, "hello_access_token", "hello_access_token_secret"); 

				//Creating the query and sending it to LQE
				logger.trace("Executing the query against LQE");
				String strSuccessResponse = getUserUsageDailyData(threadContext, null, null, null);
				
				//Process the response depending on whether we have something or not
				if (null != strSuccessResponse) {
					
					//Fetching the current logged in user
					String strUserName = servletRequest.getSession().getAttribute("User").toString();
					logger.debug("The current logged-in user is :- " + strUserName);
					
					//Writing the data returned by LQE in different formats into disk
					writeDataIntoVariousFormats(strUserName, strSuccessResponse);
					
					//Sending the response back to the client
					response.setEntity(new StringEntity(strSuccessResponse));
					response.setHeader("Content-type", "text/xml");
					logger.debug("Ready to send the response back to the client.");
				}//if
				else {
					logger.error("There has been no response from LQE.");
					response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
					response.setEntity(new StringEntity("There has been no response from LQE."));
				}//else
				
			}//if
			else {
				logger.error("The request is invalid.");
			}//else
			
		} catch(Exception e) {
			logger.error("An unknown error has occurred.");
			logger.error(e.getMessage());
			response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			response.setEntity(new StringEntity("An unknown error has occurred."));
		}

		logger.trace("Leaving the method");
		
	}// doPost
	
	/**
	 * This method will create and execute the SPARQL query, depending on the incoming parameters, and
	 * will return the response coming from LQE.
	 * 
	 * @param threadContext: The object containing thread context information
	 * @param oauthConsumer: The consumer properties used to create the signature in the query for fetching
	 * dynamically changing data set 
	 * @param oauthAccessToken: The access tokens used to authorize against LQE
	 * @param parameterMap: A key-value pair map consisting of necessary user-given values required to
	 * create the SPARQL query
	 * @return The data returned by LQE, either success or failure
	 */
	public String getUserUsageDailyData(HttpContext threadContext, OAuthConsumerProperties oauthConsumer, 
			OAuthAccessToken oauthAccessToken, Map<String,String[]> parameterMap) {
		
		String strSuccessOrErrorResponse = null;
		
		try {
			
			if (null == logger) {
				//Initializing logger
				logger = Logger.getLogger(this.getClass().getName());
			}
			logger.trace("Entering the method");

			//This If condition will be matched only when this method is called directly and not via doPost
			if (null == objUtilities) {
				
				logger.trace("The Utilities object is null.");
				
				//Creating a Utilities object
				logger.trace("Creating a Utilities object");
				objUtilities = new Utilities();
				
				//Reading the parameters coming with the request
				logger.trace("Reading the parameters coming with the request");
				objUtilities.readConfiguration(parameterMap, 2);
				
				//Setting the access tokens
				logger.debug("Obtaining the access tokens from the current thread context");
				objUtilities.oauthAccessToken = oauthAccessToken;
				
				//Setting the consumer properties
				logger.debug("Obtaining the consumer properties from the current thread context");
				objUtilities.oauthConsumer = oauthConsumer;
				
			}//if
			
			//Defining the variables that will be used in this SPARQL query
			String strPrefixes = "PREFIX rcl: <http://jazz.net/ns/rcl/usage#> PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> ",
					strSelect = null, strWhere = null;
			
			//Setting the select and where clauses in the query depending on the necessity
			//1. While determining whether optimal select and where clauses are needed or not, first lets check if years are same or not
			logger.trace("Determining the optimal where clause for the duration");
			if (objUtilities.iStartYear == objUtilities.iEndYear) { //a. The start year is matching the end year here
				strSelect = strPrefixes + "select (" + objUtilities.iStartYear + " as ?Year) ";
				strWhere = "?time rcl:year " + objUtilities.iStartYear;
				//2. Now lets check if the months differ or not
				if (objUtilities.iStartMonth == objUtilities.iEndMonth) { //i. The start month is matching the end month here
					strSelect = strSelect + "(" + objUtilities.iStartMonth + " as ?Month) ";
					strWhere = strWhere + " . ?time rcl:month " + objUtilities.iStartMonth;
					//3. Finally lets check if the days differ or not
					if (objUtilities.iStartDay == objUtilities.iEndDay) { //1. The start day is matching the end day here
						strSelect = strSelect + "(" + objUtilities.iStartDay + " as ?Day) ";
						strWhere = strWhere + " . ?time rcl:day " + objUtilities.iStartDay;
					}//if
					else { //2. The start day is not matching the end day here
						strSelect = strSelect + "?Day ";
						strWhere = strWhere
								+ " . ?time rcl:day ?Day . FILTER (?Day >= " + objUtilities.iStartDay + " && ?Day <= " + objUtilities.iEndDay + ")"
								+ " . ?time rcl:start ?startDateTime . FILTER (?startDateTime >= \"" + objUtilities.strStartDateRDF + "\"^^xsd:dateTime"
								+ " && ?startDateTime <= \"" + objUtilities.strEndDateRDF + "\"^^xsd:dateTime)";
					}//else
				}//if
				else { //ii. The start month is not matching the end month here
					strSelect = strSelect + "?Month ?Day ";
					strWhere = strWhere + " . ?time rcl:month ?Month" 
								+ " . ?time rcl:day ?Day"
								+ " . ?time rcl:start ?startDateTime . FILTER (?startDateTime >= \"" + objUtilities.strStartDateRDF + "\"^^xsd:dateTime"
								+ " && ?startDateTime <= \"" + objUtilities.strEndDateRDF + "\"^^xsd:dateTime)";
				}//else
			}//if
			else { //b. The start year is not matching the end year here
				strSelect = strPrefixes + "select ?Year ?Month ?Day ";
				strWhere = "?time rcl:year ?Year"
						+ " . ?time rcl:month ?Month"
						+ " . ?time rcl:day ?Day"
						+ " . ?time rcl:start ?startDateTime . FILTER (?startDateTime >= \"" + objUtilities.strStartDateRDF + "\"^^xsd:dateTime"
						+ " && ?startDateTime <= \"" + objUtilities.strEndDateRDF + "\"^^xsd:dateTime)";
			}//else

			//Creating the complete query
			String strQuery = strSelect + "?username ?host ?product ?licenseType (sum(?licensehour) as ?totalLicenseHours) "
					+ "where { ?fact rcl:userHost ?user . " 
					+ objUtilities.strRegularExpressionForLicenseServers + " . " 
					+ "?fact rcl:timePeriod ?time . " 
					+ strWhere + " . " 
					+ "?user rcl:user ?username . " 
					+ "?user rcl:host ?host . " 
					+ "?fact rcl:productName ?product . FILTER "
					+ "(?product IN (\"" + objUtilities.strListOfProducts + "\")) . "
					+ "?fact rcl:licenseType ?licenseType . "
					+ objUtilities.strRegularExpressionForLicenseTypes + " . "
					+ "?fact rcl:licenseHours ?licensehour } group by ?username ?host ?product ?licenseType ?Year ?Month ?Day "
							+ "order by "
							+ "?username ?host ?product ?licenseType ?Year ?Month ?Day";
			
			//Sending the SPARQL query to LQE and fetching the response
			logger.trace("Executing the query against LQE");
			strSuccessOrErrorResponse = objUtilities.queryLQE(threadContext, strQuery);
				
		} catch(Exception e) {
			logger.error("An unknown error has occurred.");
			logger.error(e.getMessage());
		}
		
		logger.trace("Leaving the method");
		
		//Returning the data coming from LQE
		return strSuccessOrErrorResponse;
		
	}// getUserUsageDailyData
	
	/**
	 * This method will use the utility methods for writing the data returned from LQE into various
	 * formats and save the files for the given user.
	 * 
	 * @param strUserName: The name of the logged in user
	 * @param strXML: The XML data returned by LQE
	 */
	public void writeDataIntoVariousFormats(String strUserName, String strXML) {
		
		//Write the XML data into various other formats

		try {
			
			logger.trace("Entering the method");
			
			String fileNamePrefix = null;
			
			//Appending the time value, when one is set, to the file name prefix
			if (0 < objUtilities.iTimeInMS) {
				fileNamePrefix = "User Based_" + objUtilities.iTimeInMS;
			}//if
			else {
				fileNamePrefix = "User Based";
			}//else
			
			logger.debug("The prefix for the exported data filenames is as follows.");
			logger.debug(fileNamePrefix);
			
			logger.debug("Trying to save the data returned by LQE in a XML");
			objUtilities.createAndSaveDataAsAFile(fileNamePrefix + ".xml", strXML, strUserName); //Save in a XML
			JSONObject objJson = objUtilities.convertXMLToJSON(strXML);
			logger.debug("Trying to save the data returned by LQE in a JSON");
			objUtilities.createAndSaveDataAsAFile(fileNamePrefix + ".json", objJson.toString(), strUserName); //Save in a JSON
			logger.debug("Trying to save the data returned by LQE in a CSV/TSV");
			objUtilities.convertXMLToCSV(fileNamePrefix + ".csv", strXML, ",", 6, strUserName); //Save in a CSV
			objUtilities.convertXMLToCSV(fileNamePrefix + ".tsv", strXML, "\t", 6, strUserName); //Save in a TSV
			
		} catch(Exception e) {
			logger.error("An unknown error has occurred.");
			logger.error(e.getMessage());
		}
		
		logger.trace("Leaving the method");
		
	}//writeDataIntoVariousFormats
	
}// GetDailyUserUsageData
