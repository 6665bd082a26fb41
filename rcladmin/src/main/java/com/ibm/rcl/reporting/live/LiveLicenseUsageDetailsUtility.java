package com.ibm.rcl.reporting.live;

import com.ibm.rcl.reporting.util.Utilities;
import com.ibm.rcl.utilities.ARTUtilities;
import com.ibm.rcl.utilities.AgentCommunication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * Fetches live usage from every configured license server, one thread per host, waits for all of
 * them, and merges the results into one response.
 */
@Component
public class LiveLicenseUsageDetailsUtility {

	@Autowired
	@Resource
	private Environment environment;
	private Utilities objUtilities = new Utilities();

	private static final Logger st_logger = LogManager.getLogger(LiveLicenseUsageDetailsUtility.class);

	// timeout values of 90 seconds
	private static Integer serverConnectTimeout = 90 * 1000;
	private static Integer serverReadTimeout = 90 * 1000;

	/**
	 * This method is used to open the ManagedLicenseServers JSON file and get the
	 * list of servers from it, if any servers are present there fetch all live
	 * license usage details from all of them concurrently using threads,
	 * consolidate it to a single response and return it, if no servers are
	 * available, simply return.
	 * 
	 * @return JSONObject, This JSONObject contains all the license usage details
	 * 
	 * @throws JSONException
	 **/
	public JSONObject findAllServersAndGetLiveUsageDetails() throws JSONException {
		st_logger.debug("Entering findAllServersAndGetLiveUsageDetails");
		JSONObject serversDetailsObject = null;
		// Null when the file does not exist, or when its encoding cannot be read.
		JSONArray arrayOfLicenseServers = getLicenseServersFromPropertiesFile();

		if (arrayOfLicenseServers != null) {
			int noOfServers = arrayOfLicenseServers.length();
			st_logger.debug("Number of License Servers = " + noOfServers);

			List<LiveServerDetailsProvider> arrayOfserverLiveDetailsProvider = new ArrayList<LiveServerDetailsProvider>();

			// iterate over the array of servers found in the ManagedLicenseServer json file
			for (int serverIndex = 0; serverIndex < noOfServers; serverIndex++) {
				// if the server is of type "RLKS Redundant" then fetch the Nodes
				// Attribute/JSON Array, iterate these values and create a thread for each of
				// them one by one, to fetch the statistics
				String serverType = arrayOfLicenseServers.getJSONObject(serverIndex).getString("Type");
				// A redundant entry carries a Nodes array, and each node is queried with its own
				// Name, Host and Port. Any other type reads these keys from the entry itself. A
				// missing key throws JSONException out of this method.
				if (serverType.equalsIgnoreCase("RLKS Redundant")) {
					JSONArray redundantNodes = arrayOfLicenseServers.getJSONObject(serverIndex).getJSONArray("Nodes");
					int lengthOfRedundantNodes = redundantNodes.length();

					for (int nodeIndex = 0; nodeIndex < lengthOfRedundantNodes; nodeIndex++) {
						st_logger.debug("Adding Server to fetch live statistics for : "
								+ redundantNodes.getJSONObject(nodeIndex).getString("Host"));
						LiveServerDetailsProvider eachNodeDataFinder = new LiveServerDetailsProvider(
								redundantNodes.getJSONObject(nodeIndex).getString("Name"),
								redundantNodes.getJSONObject(nodeIndex).getString("Host"),
								redundantNodes.getJSONObject(nodeIndex).getInt("Port"));
						// The provider goes into the list and is given its thread before start, so
						// the join loop below can find every thread that was started.
						arrayOfserverLiveDetailsProvider.add(eachNodeDataFinder);
						Thread localThread = new Thread(eachNodeDataFinder);
						eachNodeDataFinder.threadThatRunsThis = localThread;
						localThread.start();
					}
				}
				// any other server type has a single host to fetch from
				else {
					st_logger.debug("Adding Server to fetch live statistics for : "
							+ arrayOfLicenseServers.getJSONObject(serverIndex).getString("Host"));
					// fetch the data directly from the one and only server available
					LiveServerDetailsProvider serverDataFinder = new LiveServerDetailsProvider(
							arrayOfLicenseServers.getJSONObject(serverIndex).getString("Name"),
							arrayOfLicenseServers.getJSONObject(serverIndex).getString("Host"),
							arrayOfLicenseServers.getJSONObject(serverIndex).getInt("Port"));

					// add the server and its data puller thread into the list
					arrayOfserverLiveDetailsProvider.add(serverDataFinder);
					Thread localThread = new Thread(serverDataFinder);
					serverDataFinder.threadThatRunsThis = localThread;
					localThread.start();
				}
			}

			// make sure all the threads have completed their tasks
			// so that we can finally combine all the results and return a single response
			if (noOfServers > 0) {
				for (int iServer = 0; iServer < arrayOfserverLiveDetailsProvider.size(); iServer++) {
					try {
						st_logger.debug("joining thread : "
								+ arrayOfserverLiveDetailsProvider.get(iServer).threadThatRunsThis);
						// This join has no timeout, so the wait lasts as long as the slowest agent
						// call. The join also makes each thread's result visible to this thread.
						arrayOfserverLiveDetailsProvider.get(iServer).threadThatRunsThis.join();
					} catch (Exception ex) {
						// An interrupted join is logged and the loop moves on to the next thread.
						st_logger.error("Excpetion while joining the server live data puller threads. : ", ex);
					}
				}
				st_logger.debug("all threads are done , consolidate the data");
				// combine data from all the threads into one response
				serversDetailsObject = consolidateServerUsageResponse(arrayOfserverLiveDetailsProvider);
			} else {
				st_logger.info("No servers found for live reporting. Send an empty server response.");
			}
			if (serversDetailsObject != null && serversDetailsObject.length() == 0) {
				st_logger.info("No servers results found for live reporting. Send an empty server response.");
			}
		}
		// opening the ManagedLicenseServer file returns null , means there are no
		// licenses servers configured
		// so return.
		else {
			st_logger.info("No servers found for live reporting. Send an empty server response.");
		}
		// Null when there is no file or the file lists no servers.
		return serversDetailsObject;
	}

	/**
	 * This method is used to combine the responses of the threads and formulate a
	 * single response.
	 * 
	 * @param arrayOfServerLiveDetailsProvider , List which contains the object of
	 *                                         LiveServerDetailsProvider class
	 * 
	 * @return JSONObject, single response, JSONObject by combining all the
	 *         responses received from the threads.
	 **/
	private JSONObject consolidateServerUsageResponse(
			List<LiveServerDetailsProvider> arrayOfServerLiveDetailsProvider) throws JSONException {

		// The template guarantees all three keys and a first SummaryOfTokens element holding both
		// arrays, so the lookups on consolidateResponse below always find them.
		JSONObject consolidateResponse = createEmptyResponseJson();

		// Records are appended in list order, which is file order, with redundant nodes in their
		// Nodes order.
		for (int serverIndex = 0; serverIndex < arrayOfServerLiveDetailsProvider.size(); serverIndex++) {
			JSONObject serverResponse = arrayOfServerLiveDetailsProvider.get(serverIndex).getResultsFromThread();
			// A failed fetch or a failed update leaves null, and that server contributes nothing.
			if (serverResponse != null && serverResponse.length() > 0) {

				if (serverResponse.containsKey("Details")) {
					JSONArray detailsArray = serverResponse.getJSONArray("Details");
					JSONArray consolidatedDetailsArray = consolidateResponse.getJSONArray("Details");

					if (detailsArray != null && detailsArray.size() > 0) {
						consolidatedDetailsArray.addAll(detailsArray);
					}
				}

				if (serverResponse.containsKey("SummaryOfTokens")) {
					JSONArray summaryOfTokensArray = serverResponse.getJSONArray("SummaryOfTokens");
					JSONArray consolidatedSummaryOfTokensArray = consolidateResponse.getJSONArray("SummaryOfTokens");

					// Only the first SummaryOfTokens element of each server is merged, which
					// matches the single element in the template.
					if (summaryOfTokensArray.get(0) != null
							&& ((JSONObject) summaryOfTokensArray.get(0)).containsKey("TokenFeature")) {
						JSONArray tokenFeatureArray = ((JSONObject) summaryOfTokensArray.get(0))
								.getJSONArray("TokenFeature");
						JSONArray consolidatedTokenFeatureArray = ((JSONObject) consolidatedSummaryOfTokensArray.get(0))
								.getJSONArray("TokenFeature");

						if (tokenFeatureArray != null && tokenFeatureArray.size() > 0) {
							consolidatedTokenFeatureArray.addAll(tokenFeatureArray);
						}
					}

					if (summaryOfTokensArray.get(0) != null
							&& ((JSONObject) summaryOfTokensArray.get(0)).containsKey("TokenUsageSummary")) {
						JSONArray tokenUsageSummaryArray = ((JSONObject) summaryOfTokensArray.get(0))
								.getJSONArray("TokenUsageSummary");
						JSONArray consolidatedTokenUsageSummaryArray = ((JSONObject) consolidatedSummaryOfTokensArray
								.get(0)).getJSONArray("TokenUsageSummary");

						if (tokenUsageSummaryArray != null && tokenUsageSummaryArray.size() > 0)
							consolidatedTokenUsageSummaryArray.addAll(tokenUsageSummaryArray);
					}
				}

				if (serverResponse.containsKey("SummaryOfFloating")) {
					JSONArray summaryOfFloatingArray = serverResponse.getJSONArray("SummaryOfFloating");
					JSONArray consolidatedSummaryOfFloatingArray = consolidateResponse
							.getJSONArray("SummaryOfFloating");

					if (summaryOfFloatingArray != null && summaryOfFloatingArray.size() > 0) {
						consolidatedSummaryOfFloatingArray.addAll(summaryOfFloatingArray);
					}
				}
			} else
				st_logger.debug("no response from server "
						+ arrayOfServerLiveDetailsProvider.get(serverIndex).getUserDefinedServerName());
		}

		return consolidateResponse;
	}

	/**
	 * This method is used to create an empty response JSONObject.
	 * 
	 * @return JSONObject, JSONObject containing empty array of Details,
	 *         SummaryOfTokens , SummaryOfFloating.
	 * 
	 * @throws JSONException
	 **/
	private JSONObject createEmptyResponseJson() throws JSONException {
		// The resulting shape is {SummaryOfTokens:[{TokenFeature:[], TokenUsageSummary:[]}],
		// SummaryOfFloating:[], Details:[]}.
		JSONObject response = new JSONObject();
		JSONArray details = new JSONArray();
		JSONArray summaryOfToken = new JSONArray();
		JSONArray tokenFeature = new JSONArray();
		JSONArray tokenUsageSummary = new JSONArray();
		JSONArray summaryOfFloating = new JSONArray();
		JSONObject tokenSummayJson = new JSONObject();
		tokenSummayJson.put("TokenFeature", tokenFeature);
		tokenSummayJson.put("TokenUsageSummary", tokenUsageSummary);
		summaryOfToken.add(tokenSummayJson);
		response.put("SummaryOfTokens", summaryOfToken);
		response.put("SummaryOfFloating", summaryOfFloating);
		response.put("Details", details);

		return response;
	}

	/**
	 * This method is used to fetch the license usage details of the server through
	 * agent communication.
	 * 
	 * @param userDefinedServerName, String
	 * @param host,                  String
	 * @param agentPort,             Integer
	 * @return JSONObject , for each given server a JSONObject which contains the
	 *         license usage details.
	 * 
	 **/
	public JSONObject fetchServerLiveLicenseUsageDetails(String userDefinedServerName, String host,
			Integer agentPort) {

		st_logger.info("Entering fetchServerLiveLicenseUsageDetails for " + host + " attempting to connect to agent");
		JSONObject object = null;
		try {
			String uri = "https://" + host + ":" + agentPort + "/iclagent/art/communication/GetServerStatistics";

			// The server's user-defined name is sent as the ServerName parameter.
			String agentResponse = AgentCommunication.getInstance().executeRequest((short) 2, uri,
					"ServerName=" + userDefinedServerName);
			st_logger.trace(agentResponse);
			// The agent must reply with JSON object text. A parse failure is caught below and
			// leaves object null.
			object = new JSONObject(agentResponse);
			st_logger.trace("JSONObject for server " + userDefinedServerName + ":" + object);

		} catch (IOException e) {
			st_logger.debug("exception while connecting to " + userDefinedServerName
					+ " , cannot get live statistics from server now.");
			st_logger.error(e.getMessage(), e);
		} catch (JSONException e) {
			st_logger.debug("exception while connecting to " + userDefinedServerName
					+ " , cannot get live statistics from server now.");
			st_logger.error(e.getMessage(), e);
		} catch (Exception e) {
			st_logger.debug("exception while connecting to " + userDefinedServerName
					+ " , cannot get live statistics from server now.");
			st_logger.error(e.getMessage(), e);
		}
		st_logger.info("Exiting fetchServerLiveLicenseUsageDetails for " + host);
		if (object != null) {
			st_logger.debug("fetched live usage details from " + userDefinedServerName + " successfully.");
			// The enrichment returns null on any exception, so one bad record drops this server's
			// whole result.
			object = updateServerProductAndTokenDetails(object, userDefinedServerName);
		} else {
			st_logger.debug("no response from server " + userDefinedServerName);
		}
		return object;
	}

	/**
	 * This method is used to fetch the all information of the license servers like
	 * user defined name, host, port etc. from the json file.
	 * 
	 * @return JSONArray, array of JSONObject linked to each server, if the file is
	 *         not found return a null value.
	 * @throws JSONException
	 **/
	public JSONArray getLicenseServersFromPropertiesFile() throws JSONException {
		st_logger.debug("get license server list from ManagedLicenseServers.json file.");
		String strPathToManagedJSONFile = null;
		JSONArray arrayOfLicenseServers = null;
		try {
			st_logger.debug("environment : " + environment);
			strPathToManagedJSONFile = environment.getProperty("RCLADMIN_HOME")
					+ "/conf/rcladmin/ManagedLicenseServers.json";

			// A missing file is turned into FileNotFoundException so that it takes the same
			// null-returning path as an unopenable file.
			Path path = Paths.get(ARTUtilities.validateFilePath(strPathToManagedJSONFile));
			if (Files.notExists(path)) {
				throw new FileNotFoundException();
			}
			// The file must hold a top-level JSON array. Content that is not JSON throws
			// JSONException to the caller.
			arrayOfLicenseServers = new JSONArray(new InputStreamReader(new FileInputStream(
					new File(ARTUtilities.validateFilePath(strPathToManagedJSONFile))), "UTF-8"));
		} catch (FileNotFoundException e) {
			st_logger.error("no ManagedLicenseServers.json file found. No server found for live reporting." + e);
			return null;
		} catch (UnsupportedEncodingException ue) {
			st_logger.error("failed to read ManagedLicenseServers.json . Cannot proceed for live reporting." + ue);
			return null;
		}
		st_logger.debug("list of license servers : " + arrayOfLicenseServers);
		return arrayOfLicenseServers;
	}

	/**
	 * This method is used to update the missing details of the response received
	 * from each server.
	 * 
	 * @param serverUsageJSONObj, JSONObject
	 * @param userDefinedServerName, String
	 * 
	 * @return JSONObject, JSONObject which contain the license usage details which
	 *         contain user defined name and JSONObject for token and product
	 *         details.
	 **/
	public JSONObject updateServerProductAndTokenDetails(JSONObject serverUsageJSONObj,
			String userDefinedServerName) {
		st_logger.trace("Entering the method: updateServerProductAndTokenDetails");
		// Floating-license records report -1 for both TokensPerLicense and NumberOfTokens.
		int noOfTokensForFloating = -1;
		int noOfTokenPerLicenseForFloating = -1;

		try {
			st_logger.trace("update server response with other details : " + serverUsageJSONObj);
			st_logger.trace("update the user defined server name as " + userDefinedServerName);
			/*
			 * now loop over the license usage details array of the JSONObject and add
			 * details
			 */
			if (serverUsageJSONObj.containsKey("Details")) {
				JSONArray eachLicenseUsageDetailsArray = serverUsageJSONObj.getJSONArray("Details");

				for (int j = 0; j < eachLicenseUsageDetailsArray.length(); j++) {
					JSONObject eachUpdatedLicenseUsageDetailsJSONObject = eachLicenseUsageDetailsArray
							.getJSONObject(j);
					// add the user defined server name on each JSONObject
					eachUpdatedLicenseUsageDetailsJSONObject.put("Server", userDefinedServerName);
					st_logger.trace("update the product name.");
					// strip the TLSTOK_ prefix from the feature name
					String featureName = eachUpdatedLicenseUsageDetailsJSONObject.get("Product").toString();
					String productName = null;
					String jazzRole = null;
					boolean tlsTokFeature = false;
					if (null != featureName) {
						if (featureName.contains("TLSTOK_")) {
							tlsTokFeature = true;
							// This drops the first seven characters, the length of "TLSTOK_". For
							// example, "TLSTOK_ABC" becomes "ABC".
							featureName = featureName.substring(7);
						}
						productName = featureName;
						// For "Name (Role)" the role is looked up first. Without a role, the whole
						// product name is looked up.
						jazzRole = getJazzRole(featureName);
					}
					eachUpdatedLicenseUsageDetailsJSONObject.put("Product", productName);
					if (eachUpdatedLicenseUsageDetailsJSONObject.get("LicenseType").toString()
							.equalsIgnoreCase("token")) {
						st_logger.trace("it is a token based usage. Update the token count.");
						int tokenPerLicense = 0;
						if (jazzRole != null && !jazzRole.trim().equals("")) {
							tokenPerLicense = this.getTokenCountFromMapping(jazzRole);
						} else {
							tokenPerLicense = this.getTokenCountFromMapping(productName);
						}
						eachUpdatedLicenseUsageDetailsJSONObject.put("TokensPerLicense", tokenPerLicense);
						// A value of -999 means no mapping or a failed lookup. In that case the
						// token count is reported as the license count.
						if (tokenPerLicense != -999) {
							int numberOfTokensConsumed = eachUpdatedLicenseUsageDetailsJSONObject.getInt("NumberOfTokens");
							// a TLSTOK usage whose token count rounds down to 0 licenses is
							// reported as 1 license
							int numberOfLicensesConsumed = numberOfTokensConsumed / tokenPerLicense;
							if (tlsTokFeature && numberOfLicensesConsumed < 1) {
								numberOfLicensesConsumed = 1;
							}
							eachUpdatedLicenseUsageDetailsJSONObject.put("NumberOfLicenses", numberOfLicensesConsumed);
						} else {
							eachUpdatedLicenseUsageDetailsJSONObject.put("NumberOfLicenses",
									eachUpdatedLicenseUsageDetailsJSONObject.getInt("NumberOfTokens"));
						}

					} else {
						st_logger.trace("its floating license. Use token per license and no. of tokens as -1.");
						eachUpdatedLicenseUsageDetailsJSONObject.put("TokensPerLicense", noOfTokenPerLicenseForFloating);
						eachUpdatedLicenseUsageDetailsJSONObject.put("NumberOfTokens", noOfTokensForFloating);
					}
					// LicenseType is not part of the reported record
					eachUpdatedLicenseUsageDetailsJSONObject.remove("LicenseType");
				}
			}
			st_logger.trace("update theSummaryOfTokens records.");
			if (serverUsageJSONObj.containsKey("SummaryOfTokens")) {
				JSONArray summaryOfTokenArray = serverUsageJSONObj.getJSONArray("SummaryOfTokens");
				// Only the first element is updated, the same one the merge reads.
				JSONObject summaryOfTokenJson = (JSONObject) summaryOfTokenArray.get(0);
				if (summaryOfTokenJson.containsKey("TokenFeature")) {
					JSONArray tokenFeatureArray = summaryOfTokenJson.getJSONArray("TokenFeature");
					for (int j = 0; j < tokenFeatureArray.length(); j++) {
						JSONObject tokenFeatureJSONObject = tokenFeatureArray.getJSONObject(j);
						tokenFeatureJSONObject.put("Server", userDefinedServerName);
					}
				}

				st_logger.trace("update TokenUsageSummary records.");
				if (summaryOfTokenJson.containsKey("TokenUsageSummary")) {
					JSONArray tokenUsageSummaryArray = summaryOfTokenJson.getJSONArray("TokenUsageSummary");
					for (int j = 0; j < tokenUsageSummaryArray.length(); j++) {
						JSONObject tokenUsageSummaryJSONObject = tokenUsageSummaryArray.getJSONObject(j);
						tokenUsageSummaryJSONObject.put("Server", userDefinedServerName);
						// strip the TLSTOK_ prefix from the feature name
						String featureName = tokenUsageSummaryJSONObject.get("Product").toString();
						String productName = null;
						String jazzRole = null;
						if (featureName != null) {
							if (featureName.contains("TLSTOK_")) {
								featureName = featureName.substring(7);
							}
							productName = featureName;
							jazzRole = getJazzRole(featureName);
						}
						tokenUsageSummaryJSONObject.put("Product", productName);
						int tokenPerLicense = 0;
						if (jazzRole != null && !jazzRole.trim().equals("")) {
							tokenPerLicense = this.getTokenCountFromMapping(jazzRole);
						} else {
							tokenPerLicense = this.getTokenCountFromMapping(productName);
						}
						// This may be -999 when the product has no token mapping.
						tokenUsageSummaryJSONObject.put("TokensPerLicense", tokenPerLicense);

					}
				}
			}
			st_logger.trace("update SummaryOfFloating records.");
			if (serverUsageJSONObj.containsKey("SummaryOfFloating")) {
				JSONArray summaryOfFloatingArray = serverUsageJSONObj.getJSONArray("SummaryOfFloating");
				for (int j = 0; j < summaryOfFloatingArray.length(); j++) {
					JSONObject summaryOfFloatingJSONObject = summaryOfFloatingArray.getJSONObject(j);
					summaryOfFloatingJSONObject.put("Server", userDefinedServerName);
					// strip the TLSTOK_ prefix from the feature name
					String featureName = summaryOfFloatingJSONObject.get("Product").toString();
					String productName = null;
					if (featureName != null) {
						if (featureName.contains("TLSTOK_")) {
							featureName = featureName.substring(7);
						}
						productName = featureName;
					}
					summaryOfFloatingJSONObject.put("Product", productName);

				}

			}

		} catch (Exception e) {
			st_logger.debug("exception while updating the server live response for : " + userDefinedServerName + " : "
					+ e);
			st_logger.error(e.getMessage(), e);
			// Records already changed before the failure stay changed in the caller's object, but
			// null is returned.
			return null;
		}
		st_logger.trace("updated serverUsageJSONObj : " + serverUsageJSONObj);
		return serverUsageJSONObj;
	}

	/**
	 * The creating thread fills the fields and threadThatRunsThis before start. The worker thread
	 * writes resultsFromThread. The result is read only after join.
	 */
	private class LiveServerDetailsProvider implements Runnable {
		private String serverHost;
		private String userDefinedServerName;
		private Integer agentPort;
		private JSONObject resultsFromThread = null;
		public Thread threadThatRunsThis = null;

		public JSONObject getResultsFromThread() {
			return resultsFromThread;
		}

		@Override
		public void run() {
			try {
				resultsFromThread = fetchServerLiveLicenseUsageDetails(userDefinedServerName, serverHost, agentPort);
			} catch (Exception ea) {
				st_logger.error("error while fetching live repot data from " + userDefinedServerName, ea);
			}
		}

		public LiveServerDetailsProvider(String userDefinedName, String hostName, Integer agentport) {
			this.userDefinedServerName = userDefinedName;
			this.serverHost = hostName;
			this.agentPort = agentport;
		}

		public String getUserDefinedServerName() {
			return userDefinedServerName;
		}

		public void setUserDefinedServerName(String userDefinedServerName) {
			this.userDefinedServerName = userDefinedServerName;
		}

	}

	/**
	 * Returns the tokens per license for a product or role, or -999 when none can be found.
	 */
	private int getTokenCountFromMapping(String productName) {
		int tokenPerLicense = 0;

		try {
			// Spaces become underscores in the property key, so "My Product" is looked up as
			// "My_Product".
			String strRoleAndTokenCount = objUtilities
					.getProductToTokenMappingPropertyValue(productName.replaceAll(" ", "_"));
			st_logger.debug("token mapping for " + productName + " is :" + strRoleAndTokenCount);
			// A null or empty value gives -999, either here or through the parse failure in the
			// catch below.
			if ((strRoleAndTokenCount != null) && (strRoleAndTokenCount != "")) {
				if (!strRoleAndTokenCount.contains("_")) {
					tokenPerLicense = Integer.parseInt(strRoleAndTokenCount);
				} else {
					// The value is either a plain count such as "10", or "role_count" such as
					// "X_5", which gives 5 from the text after the first underscore. Text that is
					// not a number gives -999.
					tokenPerLicense = Integer.parseInt(strRoleAndTokenCount.split("_")[1]);
				}
			} else {
				st_logger.debug("no token mapping for " + productName + ". Use -999 for unsupported feature.");
				tokenPerLicense = -999;
			}
		} catch (Exception e) {
			st_logger.error(e);
			st_logger.debug("exception while fetching the token count.  Use -999 for exception case. : " + e);
			tokenPerLicense = -999;
		}
		return tokenPerLicense;
	}

	private String getJazzRole(String productAndRoleName) {
		String jazzRole = null;
		// "Tool (Developer)" gives "Developer". A name without " (" gives null.
		if (productAndRoleName != null && productAndRoleName.contains(" (")) {
			String[] productAndRole = productAndRoleName.split(" \\(");
			jazzRole = productAndRole[1].replace(")", "");
		}
		return jazzRole;
	}
}
