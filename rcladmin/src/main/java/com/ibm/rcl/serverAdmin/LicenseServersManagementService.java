/*
 * Serves GET requests that add, edit or remove license servers kept as one JSON array in a file
 * under the RCLADMIN_HOME property's conf directory. doGet sets that file's path in a shared
 * instance field, reads the "Operation" parameter and hands off to one of three handlers. Each
 * handler reads the whole array, changes it in memory and rewrites the file through
 * writeBackLicenseServersUpdate. Add and edit then ask the status provider about each agent, send
 * the result to the client as {"data":{"TreeData":[...]}} and pass it to the status cache on a
 * background thread. Remove first makes sure reporting is stopped on every given node, and only
 * then drops the entry and its cache record. A redundant server is stored with a "Nodes" array of
 * three node objects, each with its own host and port.
 */
package com.ibm.rcl.serverAdmin;

import com.ibm.rcl.data.pull.DataPullManager;
import com.ibm.rcl.data.pull.ReportingException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Handles add, edit and remove requests for the managed license servers.
 */
@Controller
@RequestMapping("/serverAdmin/servlets/LicenseServersManagement")
public class LicenseServersManagementService extends HttpServlet {

	/**
	 * Supplies RCLADMIN_HOME, the base directory from which the JSON file path is built.
	 */
	@Autowired
	@Resource
	private Environment environment;

	static final private Logger st_logger = LogManager.getLogger(LicenseServersManagementService.class);

	// Status Service
	@Autowired
	private ServerStatusCacheService sscCache;

	private static final long serialVersionUID = 1L;

	/**
	 * Queried once per agent for a status object; its "Reporting" value drives the remove checks
	 * and its whole result goes into TreeData.
	 */
	@Autowired
	private GetServerStatusService serverStatusProvider;

	/**
	 * Used only to send "stopReporting" before a removal; only the "Response_Code" of its answer
	 * is read.
	 */
	@Autowired
	private LicenseServerOperationService licenseServerOperator;

	/**
	 * Reassigned on every request in doGet and again on every write;
	 * readAllLicenseServersInformation reads whatever value was last assigned, so it is null until
	 * one of those has run.
	 */
	public String MANAGED_LICENSESERVERS_JSONFILE;

	/**
	 * Handles HTTP GET requests and dispatches to the add, edit or remove
	 * operation given by the "Operation" parameter.
	 */
	@RequestMapping(method = RequestMethod.GET)
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		st_logger.debug("Entering LicenseServerManagementService");

		// Fetch parameters from HTTP request
		Map<String, String[]> paramMap = request.getParameterMap();

		// Built before dispatch so that the read done inside each handler finds the file; if
		// RCLADMIN_HOME is unset, getProperty returns null and the path starts with "null/conf".
		MANAGED_LICENSESERVERS_JSONFILE = environment.getProperty("RCLADMIN_HOME")
				+ "/conf/rcladmin/ManagedLicenseServers.json";

		// Only the first value of "Operation" is used; if the parameter is absent, get returns
		// null and this indexing throws NullPointerException, which doGet does not catch.
		String licenseServerOperationType = paramMap.get("Operation")[0];
		st_logger.debug("Operation= LicenseServerOperationConstants." + licenseServerOperationType);

		// Matching ignores case, so "serveradd" also selects the add path; any other value falls
		// through and nothing is written to the response body.
		if (licenseServerOperationType.equalsIgnoreCase("ServerAdd")) {
			try {
				// A JSONException from a handler is only logged, so the client may get a partial
				// or empty body; an IOException leaves doGet because it is declared.
				addLicenseServer(paramMap, request, response);
			} catch (JSONException e) {
				st_logger.error("JSONException when attempting to get Server status of a newly added server");
			}
		} else if (licenseServerOperationType.equalsIgnoreCase("ServerEdit")) {
			try {
				editLicenseServer(paramMap, response);
			} catch (JSONException e) {
				st_logger.error("JSONException when attempting to get Server status of a Edited server");
			}
		} else if (licenseServerOperationType.equalsIgnoreCase("ServerRemove")) {
			try {
				// NumberFormatException comes from a non-numeric AgentPort value and is logged at
				// info level; ReportingException and SQLException come from the stop-reporting
				// check.
				removeLicenseServer(paramMap, response);
			} catch (NumberFormatException e) {
				st_logger.info("NumberFormatException when attempting to get Server status of a Remove server");
			} catch (JSONException e) {
				st_logger.error("JSONException when attempting to get Server status of a Remove server");
			} catch (ReportingException e) {
				st_logger.error(e);
			} catch (SQLException e) {
				st_logger.error(e);
			}
		}

		st_logger.debug("Exiting LicenseServerManagementService");

	}

	/**
	 * A addLicenseServer() function will be called when the operation passed in
	 * is to add a license server
	 */
	private void addLicenseServer(Map<String, String[]> paramMap, HttpServletRequest request,
			HttpServletResponse response) throws IOException, JSONException {

		// Fetch Parameter from HTTP Request

		String serverName = java.net.URLDecoder.decode(getVerifiedParam(paramMap.get("Name")[0], "Name"), "UTF-8");

		// Holds one of the four accepted type strings, or null when getVerifiedParam rejects the
		// value.
		String serverType = getVerifiedParam(paramMap.get("Type")[0], "Type");

		// Both are set only in the single-server branch; the redundant branch keeps its hosts and
		// ports per node instead.
		String serverHost = null, serverPort = null;

		// The record that gets appended to the file: Name and Type always, then either a "Nodes"
		// array (redundant) or Host and Port (any other type).
		JSONObject newServerToAdd = new JSONObject();
		try {
			newServerToAdd.put("Name", serverName.toString());
			newServerToAdd.put("Type", serverType);
			st_logger.debug("Entering addLicenseServer for server name =>" + serverName.toString());
			st_logger.debug("Entering addLicenseServer for server type =>" + serverType);
		} catch (JSONException e1) {
			st_logger.error("RCL_ADMIN_ERROR", e1);
		}

		// The redundant layout needs all of ServerHost1..3 and AgentPort1..3; a missing one makes
		// get return null and the indexing throw NullPointerException.
		if (serverType.equalsIgnoreCase("RLKS Redundant")) {

			JSONArray nodesArray = new JSONArray();

			String serverHost1 = java.net.URLDecoder.decode(paramMap.get("ServerHost1")[0], "UTF-8");
			String serverHost2 = java.net.URLDecoder.decode(paramMap.get("ServerHost2")[0], "UTF-8");
			String serverHost3 = java.net.URLDecoder.decode(paramMap.get("ServerHost3")[0], "UTF-8");

			String agentPort1 = paramMap.get("AgentPort1")[0];
			String agentPort2 = paramMap.get("AgentPort2")[0];
			String agentPort3 = paramMap.get("AgentPort3")[0];

			JSONObject serverNode1 = new JSONObject();

			try {
				// Nodes are named by suffixing the server name, so "alpha" gives "alpha-1",
				// "alpha-2" and "alpha-3"; editLicenseServer later matches nodes by the last
				// character of this name.
				serverNode1.put("Name", serverName.toString() + "-" + "1");
				serverNode1.put("Type", serverType);
				serverNode1.put("Host", serverHost1.toString());
				// Port is stored as a number; a non-numeric value throws NumberFormatException,
				// which the JSONException handler below does not catch.
				serverNode1.put("Port", Integer.parseInt(agentPort1));

				st_logger.debug("addLicenseServer for server name =>" + serverName.toString() + "-" + "1");
				st_logger.debug("addLicenseServer for server type =>" + serverType);
				st_logger.debug("addLicenseServer for server host =>" + serverHost1);
				st_logger.debug("addLicenseServer for server port =>" + agentPort1);
			} catch (JSONException e) {
				st_logger.error("RCL_ADMIN_ERROR", e);
			}

			JSONObject serverNode2 = new JSONObject();
			try {
				serverNode2.put("Name", serverName.toString() + "-" + "2");
				serverNode2.put("Type", serverType);
				serverNode2.put("Host", serverHost2.toString());
				serverNode2.put("Port", Integer.parseInt(agentPort2));

				st_logger.debug("addLicenseServer for server name =>" + serverName.toString() + "-" + "2");
				st_logger.debug("addLicenseServer for server type =>" + serverType);
				st_logger.debug("addLicenseServer for server host =>" + serverHost2);
				st_logger.debug("addLicenseServer for server port =>" + agentPort2);
			} catch (JSONException e) {
				st_logger.error("RCL_ADMIN_ERROR", e);
			}

			JSONObject serverNode3 = new JSONObject();
			try {
				serverNode3.put("Name", serverName.toString() + "-" + "3");
				serverNode3.put("Type", serverType);
				serverNode3.put("Host", serverHost3.toString());
				serverNode3.put("Port", Integer.parseInt(agentPort3));

				st_logger.debug("addLicenseServer for server name =>" + serverName.toString() + "-" + "3");
				st_logger.debug("addLicenseServer for server type =>" + serverType);
				st_logger.debug("addLicenseServer for server host =>" + serverHost3);
				st_logger.debug("addLicenseServer for server port =>" + agentPort3);
			} catch (JSONException e) {
				st_logger.error("RCL_ADMIN_ERROR", e);
			}

			try {
				st_logger.debug("Adding redundant nodes to nodesArray for server");
				// Add the three nodes to node array
				nodesArray.put(0, serverNode1);
				nodesArray.put(1, serverNode2);
				nodesArray.put(2, serverNode3);

				// Add node array to serverToAdd:
				newServerToAdd.put("Nodes", nodesArray);
			} catch (JSONException e) {
				st_logger.error("RCL_ADMIN_ERROR", e);
			}

		} else {

			// For a single server, Host and Port are optional in the map; a missing one is only
			// logged and leaves the local variable null.
			if (paramMap.get("Host") != null) {
				serverHost = java.net.URLDecoder
						.decode(getVerifiedParam(paramMap.get("Host")[0], "Host"), "UTF-8");
			} else {
				st_logger.error("Server Host information not available");
			}

			if (paramMap.get("Port") != null) {
				serverPort = paramMap.get("Port")[0];
			} else {
				st_logger.error("Agent Port information not available");
			}

			// Add host and port into its JSON object
			try {
				// Port is parsed before Host is stored. A missing Port makes parseInt(null) throw
				// NumberFormatException and a missing Host makes toString throw
				// NullPointerException; neither is caught here.
				newServerToAdd.put("Port", Integer.parseInt(serverPort));
				newServerToAdd.put("Host", serverHost.toString());
			} catch (JSONException e) {
				st_logger.error("RCL_ADMIN_ERROR", e);
			}

			st_logger.debug("addLicenseServer for server name =>" + serverName.toString());
			st_logger.debug("addLicenseServer for server type =>" + serverType);
			st_logger.debug("addLicenseServer for server host =>" + serverHost);
			st_logger.debug("addLicenseServer for server port =>" + serverPort);

		}

		JSONArray arrayOfLicenseServers = null;

		st_logger.debug("About to read All available license servers");
		// The new record is appended to the end of the current array without checking for an
		// existing name, so adding "alpha" twice stores two entries; edit and remove act on the
		// first one that matches.
		arrayOfLicenseServers = readAllLicenseServersInformation();
		st_logger.debug("Done reading all available license servers");

		arrayOfLicenseServers.put(newServerToAdd);

		// The file is rewritten before any agent is contacted, so the stored record stays even if
		// a later status call fails.
		writeBackLicenseServersUpdate(arrayOfLicenseServers);

		// The server's agents, host and port: each node of a redundant server has its own.
		final ArrayList<String[]> agentsToPull = new ArrayList<String[]>();
		// Collects one [host, port] pair per agent: the three nodes for a redundant server, else
		// the record itself wrapped in a one-element list. The port is stored as an Integer, so
		// String.valueOf turns 27000 into "27000".
		for (Object agent : newServerToAdd.containsKey("Nodes") ? newServerToAdd.getJSONArray("Nodes") : Arrays.asList(newServerToAdd)) {
			agentsToPull.add(new String[] { ((JSONObject) agent).getString("Host"), String.valueOf(((JSONObject) agent).get("Port")) });
		}
		// The password is read straight from the request and stored once, keyed by the first
		// agent's host and port (node 1 for a redundant server) and the type.
		AddServer.storeAgentPassword(request.getParameter("AgentPassword"), agentsToPull.get(0)[0], agentsToPull.get(0)[1], serverType);
		// Handed on to the data pull, as AddServer hands on its server, so that their usage is pulled without a restart.
		new Thread(() -> {
			for (String[] agent : agentsToPull) {
				// Registers each agent with the data pull in list order, mapping the type through
				// agentType. This runs on its own thread, so the response does not wait for it and
				// an exception there ends that thread without reaching this request.
				DataPullManager.getInstance().addServerToDatabase(agent[0], agent[1], DataPullManager.agentType(serverType));
			}
		}).start();

		JSONObject agentResponseObject = null;
		JSONArray serversArray = new JSONArray();

		// Branches on the stored Type, which equals serverType here. Each status call is
		// synchronous, so the response waits for the agents one after another in node order 0, 1,
		// 2.
		if (newServerToAdd.getString("Type").equalsIgnoreCase("RLKS Redundant")) {

			JSONObject redundantResponse1 = null;
			JSONObject redundantResponse2 = null;
			JSONObject redundantResponse3 = null;

			st_logger.debug("About to test responses for each node of redundant server");

			// First node Request
			JSONObject treeObjectOfRedundant1 = newServerToAdd.getJSONArray("Nodes").getJSONObject(0);
			redundantResponse1 = serverStatusProvider.fetchServerDetailsAndReturnStatus(
					treeObjectOfRedundant1.getString("Name"), treeObjectOfRedundant1.getString("Host"),
					treeObjectOfRedundant1.getString("Type"),
					treeObjectOfRedundant1.getInt("Port"));
			st_logger.debug("Obtained response from :" + treeObjectOfRedundant1.getString("Host"));
			serversArray.put(redundantResponse1);

			// Second node request
			JSONObject treeObjectOfRedundant2 = newServerToAdd.getJSONArray("Nodes").getJSONObject(1);
			redundantResponse2 = serverStatusProvider.fetchServerDetailsAndReturnStatus(
					treeObjectOfRedundant2.getString("Name"), treeObjectOfRedundant2.getString("Host"),
					treeObjectOfRedundant2.getString("Type"),
					treeObjectOfRedundant2.getInt("Port"));
			st_logger.debug("Obtained response from :" + treeObjectOfRedundant2.getString("Host"));
			serversArray.put(redundantResponse2);

			// Third node request
			JSONObject treeObjectOfRedundant3 = newServerToAdd.getJSONArray("Nodes").getJSONObject(2);
			redundantResponse3 = serverStatusProvider.fetchServerDetailsAndReturnStatus(
					treeObjectOfRedundant3.getString("Name"), treeObjectOfRedundant3.getString("Host"),
					treeObjectOfRedundant3.getString("Type"),
					treeObjectOfRedundant3.getInt("Port"));
			st_logger.debug("Obtained response from :" + treeObjectOfRedundant3.getString("Host"));
			serversArray.put(redundantResponse3);

		} else {
			// A single server gets one status call using its own Name, Host, Type and Port.
			agentResponseObject = serverStatusProvider.fetchServerDetailsAndReturnStatus(
					newServerToAdd.getString("Name"), newServerToAdd.getString("Host"),
					newServerToAdd.getString("Type"),
					newServerToAdd.getInt("Port"));
			st_logger.debug("Obtained response from :" + newServerToAdd.getString("Host"));
			serversArray.put(agentResponseObject);
		}

		// TreeData holds one status object per agent: three for a redundant server, one otherwise.
		JSONObject returnedObject = new JSONObject();
		returnedObject.put("TreeData", serversArray);

		// Update SSC
		asynchronousAdditionOfSingleServerCache(returnedObject);
		st_logger.debug("Before sending to locale: " + returnedObject);

		st_logger.debug("After sending to locale: " + returnedObject);

		// Wraps the result so that the client receives {"data":{"TreeData":[...]}}.
		JSONObject rootObject = new JSONObject();
		rootObject.put("data", returnedObject);

		// Send result back in the servlet response
		ServletOutputStream output = response.getOutputStream();

		st_logger.debug("Response is => " + rootObject.toString());
		// The stream is neither flushed nor closed here, unlike in removeLicenseServer; the
		// servlet container completes the response.
		output.print(rootObject.toString());

	}

	/**
	 * Starts a new thread on each call and returns at once, so the cache may be updated after the
	 * client already has the response; a JSONException there is only logged.
	 */
	private void asynchronousAdditionOfSingleServerCache(final JSONObject singleServerDetails) {

		Runnable cacheUpdateThread = new Runnable() {
			public void run() {
				try {
					st_logger.debug("Entering asynchronousAdditionOfSingleServerCache");
					sscCache.addNewlyAddedServer(singleServerDetails);
					st_logger.debug("Exiting asynchronousAdditionOfSingleServerCache");
				} catch (JSONException e) {
					st_logger.error("JSONException when updating single server information to cache =>", e);
				}
			}
		};

		new Thread(cacheUpdateThread).start();
	}

	// Open ManagedLicenseServers.json and read entire list, return list
	public JSONArray readAllLicenseServersInformation() throws FileNotFoundException {
		// Parses the whole file as one JSON array. Invalid JSON is logged and null is returned,
		// and callers use the result directly; a missing file throws FileNotFoundException to the
		// caller.
		JSONArray arrayOfLicenseServers = null;

		try {
			st_logger.debug("Entering readAllLicenseServersInformation");

			// Depends on the path field having been set by doGet or by an earlier write.
			arrayOfLicenseServers = new JSONArray(new FileReader(
					MANAGED_LICENSESERVERS_JSONFILE));

		} catch (JSONException e) {
			st_logger.error("JSONException when reading ManagedLicenseServers.json -> ", e);
		}

		st_logger.debug("Exiting readAllLicenseServersInformation");
		return arrayOfLicenseServers;
	}

	/**
	 * A removeLicenseServer() function will be called when the operation passed
	 * in is to delete a license server
	 */
	private void removeLicenseServer(Map<String, String[]> paramMap, HttpServletResponse response)
			throws IOException, NumberFormatException, JSONException, ReportingException, SQLException {

		// Opened at the start and flushed and closed at the end on both the success and the
		// failure paths.
		ServletOutputStream output = response.getOutputStream();

		// Stays null while every node check passes; once it is "Failure", the remaining nodes are
		// skipped and nothing is removed.
		String responseMessage = null;

		// Fetch Parameter from HTTP Request
		String serverName = java.net.URLDecoder.decode(getVerifiedParam(paramMap.get("Name")[0], "Name"), "UTF-8");

		st_logger.debug("Entering removeLicenseServer for server with name =>" + serverName);

		// Removal indexes nodes from 0: ServerHost0/AgentPort0 are required and indices 1 and 2
		// are optional, while add and edit use 1 to 3.
		String serverHost0 = java.net.URLDecoder.decode(paramMap.get("ServerHost0")[0], "UTF-8");
		String agentPort0 = paramMap.get("AgentPort0")[0];

		st_logger.debug("Fetching server status information from =>" + serverHost0 + " and port => " + agentPort0);
		// The type sent is always "RLKS" and the name is the server name, whatever type and node
		// names are stored; a non-numeric port throws NumberFormatException up to doGet.
		JSONObject serverStatusResponse = serverStatusProvider.fetchServerDetailsAndReturnStatus(
				serverName, serverHost0, "RLKS",
				Integer.parseInt(agentPort0));
		// The check may itself send "stopReporting" to this agent; false means reporting is still
		// active or its state is unknown.
		if (!checkPreRequisitesForRemoveServer(serverStatusResponse)) {
			responseMessage = "Failure";
			st_logger.error(" Stop Reporting failed for " + serverHost0);
		}

		// A node is checked only when all earlier nodes passed and both of its parameters are
		// present. For a three-node server whose node 0 check fails, nodes 1 and 2 are never
		// contacted and the client gets "Failure".
		if (responseMessage == null && paramMap.containsKey("ServerHost1") && paramMap.containsKey("AgentPort1")) {
			String serverHost1 = java.net.URLDecoder.decode(paramMap.get("ServerHost1")[0], "UTF-8");
			String agentPort1 = paramMap.get("AgentPort1")[0];
			st_logger.debug("Fetching server status information from =>" + serverHost1 + " and port => " + agentPort1);
			serverStatusResponse = serverStatusProvider.fetchServerDetailsAndReturnStatus(serverName, serverHost1,
					"RLKS", Integer.parseInt(agentPort1));
			if (!checkPreRequisitesForRemoveServer(serverStatusResponse)) {
				responseMessage = "Failure";
				st_logger.error(" Stop Reporting failed for " + serverHost1);
			}
		}

		if (responseMessage == null && paramMap.containsKey("ServerHost2") && paramMap.containsKey("AgentPort2")) {
			String serverHost2 = java.net.URLDecoder.decode(paramMap.get("ServerHost2")[0], "UTF-8");
			String agentPort2 = paramMap.get("AgentPort2")[0];
			st_logger.debug("Fetching server status information from =>" + serverHost2 + " and port => " + agentPort2);
			serverStatusResponse = serverStatusProvider.fetchServerDetailsAndReturnStatus(serverName, serverHost2,
					"RLKS", Integer.parseInt(agentPort2));
			if (!checkPreRequisitesForRemoveServer(serverStatusResponse)) {
				responseMessage = "Failure";
				st_logger.error(" Stop Reporting failed for " + serverHost2);
			}
		}

		if (responseMessage == null) {
			st_logger.debug(" Attempting to remove server with name => " + serverName);
			// The file is read again here, so the entry that gets removed is the one present in
			// the file after the agents have been contacted.
			JSONArray allEditableServers = readAllLicenseServersInformation();
			int lengthOfServerArray = allEditableServers.length();
			// Removes only the first entry whose Name matches ignoring case. The break is needed
			// because remove shifts the later entries while the loop bound was cached. If nothing
			// matches, the file is rewritten unchanged and "Success" is still sent.
			for (int serverIndex = 0; serverIndex < lengthOfServerArray; serverIndex++) {
				try {
					if (allEditableServers.getJSONObject(serverIndex).getString("Name")
							.equalsIgnoreCase(serverName)) {
						allEditableServers.remove(serverIndex);
						st_logger.debug(" Successfully found and removed server with name => " + serverName);
						break;
					}
				} catch (JSONException e) {
					st_logger.error("RCL_ADMIN_ERROR", e);
				}
			}

			st_logger.debug("Updating License servers information to json file after removal.");
			writeBackLicenseServersUpdate(allEditableServers);
			st_logger.debug("Done updating License servers information to json file after removal.");
			// The cache record is removed on another thread after the file write; the response
			// does not wait for it.
			asynchronousUpdateOfServerRemovalFromCache(serverName);
			output.print("Success");
		} else {
			st_logger.debug(" Failed to remove server with name=> " + serverName);
			output.print(responseMessage);
		}

		output.flush();
		output.close();

	}


	// Stops reporting on the agent when needed; returns true if the server can be removed
	private boolean checkPreRequisitesForRemoveServer(JSONObject serverToRemove)
			throws JSONException, IOException, ReportingException, SQLException {

		st_logger.info("Entering checkPreRequisitesForRemoveServer");

		// The reporting state reported by the agent's status object decides whether a stop is
		// needed.
		String serverReportingStatus = serverToRemove.getString("Reporting");

		// "Server Unreachable", "Not Running" and "Stopped" (ignoring case) allow removal without
		// contacting the agent.
		if (serverReportingStatus != null
				&& (serverReportingStatus.equalsIgnoreCase("Server Unreachable")
						|| serverReportingStatus.equalsIgnoreCase("Not Running")
						|| serverReportingStatus.equalsIgnoreCase("Stopped"))) {
			st_logger.info(
					"checkPreRequisitesForRemoveServer: No action required for server with host: "
							+ serverToRemove.getString("Host"));
			return true;
		}

		// "Running" or "Paused" needs a stop first; the request is sent using the name, host, type
		// and port echoed in the status object.
		if (serverReportingStatus != null
				&& (serverReportingStatus.equalsIgnoreCase("Running")
						|| serverReportingStatus.equalsIgnoreCase("Paused"))) {
			st_logger.info(
					"checkPreRequisitesForRemoveServer: Found that the Reporting needed to be stopped at: "
							+ serverToRemove.getString("Host"));
			String serverName = serverToRemove.getString("Name");
			String serverHost = serverToRemove.getString("Host");
			String serverType = serverToRemove.getString("Type");
			// The port comes back as an int and is passed to the operator as a string.
			Integer agentPort = serverToRemove.getInt("Port");
			JSONObject response = licenseServerOperator.attemptServerOperationAndReturnStatus(serverName, serverHost, serverType,
					agentPort.toString(),
					"stopReporting");
			// A Response_Code of "200" or "412" counts as stopped; any other code, such as "500",
			// blocks the removal.
			if (!(response.getString("Response_Code").equalsIgnoreCase("200")) && !(response.getString("Response_Code").equalsIgnoreCase("412"))) {
				st_logger.info(
						"checkPreRequisitesForRemoveServer:Reporting could not be stopped at: "
								+ serverToRemove.getString("Host") + " due to response code = " + response);
				return false;
			}
			st_logger.info("checkPreRequisitesForRemoveServer: Reporting stopped successfully on Agent at: "
					+ serverToRemove.getString("Host"));
			return true;
		}

		st_logger.info(
				"checkPreRequisitesForRemoveServer:Unknown status of Reporting at: "
						+ serverToRemove.getString("Host") + " = " + serverReportingStatus);

		// Any other state, or a null one, blocks the removal.
		return false;
	}


	/**
	 * Same pattern as the add path: one new thread per call. The exit message is logged even after
	 * a JSONException.
	 */
	private void asynchronousUpdateOfServerRemovalFromCache(final String singleServerName) {

		Runnable cacheUpdateThread = new Runnable() {
			public void run() {
				try {
					st_logger.debug(
							"Entering asynchronousUpdateOfServerRemovalFromCache to update removal of server with name ->"
									+ singleServerName);
					sscCache.removeServerFromCache(singleServerName);
				} catch (JSONException e) {
					st_logger.error("JSONException when updating single server information to cache");
				}
				st_logger.debug(
						"Exiting asynchronousUpdateOfServerRemovalFromCache to update removal of server with name ->"
								+ singleServerName);
			}
		};
		new Thread(cacheUpdateThread).start();
	}

	/**
	 * A editLicenseServer() function will be called when the operation passed in
	 * is to edit a license server
	 */
	private void editLicenseServer(Map<String, String[]> paramMap, HttpServletResponse response)
			throws IOException, JSONException {

		// Fetch Parameter from HTTP Request
		String serverName = java.net.URLDecoder.decode(getVerifiedParam(paramMap.get("Name")[0], "Name"), "UTF-8");

		// Accepts only the same four type strings as add; the value selects which request
		// parameters are applied.
		String serverType = getVerifiedParam(paramMap.get("Type")[0], "Type");

		String serverHost = null, serverPort = null;

		st_logger.debug("Entering editLicenseServer to update removal of server with name ->" + serverName);
		// Finds the first entry whose Name matches ignoring case, keeps that object and takes it
		// out of the array.
		JSONArray allEditableServers = readAllLicenseServersInformation();
		int lengthOfServerArray = allEditableServers.length();
		boolean found = false;
		JSONObject serverToUpdate = null;
		for (int serverIndex = 0; serverIndex < lengthOfServerArray; serverIndex++) {
			try {
				if (allEditableServers.getJSONObject(serverIndex).getString("Name").equalsIgnoreCase(serverName)) {
					serverToUpdate = allEditableServers.getJSONObject(serverIndex);
					allEditableServers.remove(serverIndex);
					found = true;
					break;
				}
			} catch (JSONException e) {
				st_logger.error("RCL_ADMIN_ERROR", e);
			}
		}
		// The file is first rewritten without the entry and then rewritten with the edited entry
		// at the end, so between the two writes the file lacks this server.
		if (found) {
			writeBackLicenseServersUpdate(allEditableServers);
		}

		// The request type chooses the branch, but only the stored record's Host and Port values
		// change; its stored Type is not touched.
		if (found && serverType.equalsIgnoreCase("RLKS Redundant")) {

			String serverHost1 = java.net.URLDecoder.decode(paramMap.get("ServerHost1")[0], "UTF-8");
			String serverHost2 = java.net.URLDecoder.decode(paramMap.get("ServerHost2")[0], "UTF-8");
			String serverHost3 = java.net.URLDecoder.decode(paramMap.get("ServerHost3")[0], "UTF-8");

			String agentPort1 = paramMap.get("AgentPort1")[0];
			String agentPort2 = paramMap.get("AgentPort2")[0];
			String agentPort3 = paramMap.get("AgentPort3")[0];

			JSONArray nodes = null;
			try {
				nodes = serverToUpdate.getJSONArray("Nodes");
			} catch (JSONException e) {
				st_logger.error("RCL_ADMIN_ERROR", e);
			}

			// Nodes are matched by the last character of their stored Name: "alpha-1" gets
			// ServerHost1 and AgentPort1, "alpha-2" gets the second pair, and any other ending,
			// such as "alpha-3", gets the third.
			if (nodes != null) {
				int sizeOfRedundantNodes = nodes.length();
				String redundantServerName;

				for (int serverIndex = 0; serverIndex < sizeOfRedundantNodes; serverIndex++) {
					try {
						redundantServerName = nodes.getJSONObject(serverIndex).getString("Name");
						if (redundantServerName.endsWith("1")) {
							nodes.getJSONObject(serverIndex).put("Host", serverHost1);
							nodes.getJSONObject(serverIndex).put("Port", Integer.parseInt(agentPort1));
						} else if (redundantServerName.endsWith("2")) {
							nodes.getJSONObject(serverIndex).put("Host", serverHost2);
							nodes.getJSONObject(serverIndex).put("Port", Integer.parseInt(agentPort2));
						} else {
							nodes.getJSONObject(serverIndex).put("Host", serverHost3);
							nodes.getJSONObject(serverIndex).put("Port", Integer.parseInt(agentPort3));
						}
					} catch (JSONException e) {
						st_logger.error("RCL_ADMIN_ERROR", e);
					}
				}
			}

		} else if (found) {
			// For a single server, Host and Port are optional in the map; a missing one is only
			// logged and leaves the local variable null.
			if (paramMap.containsKey("Host")) {
				serverHost = java.net.URLDecoder
						.decode(getVerifiedParam(paramMap.get("Host")[0], "Host"), "UTF-8");
			} else
				st_logger.info("Server Host information not available");

			if (paramMap.containsKey("Port"))
				serverPort = paramMap.get("Port")[0];
			else
				st_logger.info("Agent Port information not available");

			try {
				serverToUpdate.put("Host", serverHost);
				// A missing Port makes parseInt(null) throw NumberFormatException, which is
				// neither caught here nor in doGet's edit branch.
				serverToUpdate.put("Port", Integer.parseInt(serverPort));
			} catch (JSONException e) {
				st_logger.error("RCL_ADMIN_ERROR", e);
			}
		}

		// The edited record goes to the end of the array, so editing "a" in [a, b, c] stores [b,
		// c, a]. If no name matched, serverToUpdate is still null here.
		allEditableServers.put(serverToUpdate);
		writeBackLicenseServersUpdate(allEditableServers);

		JSONObject agentResponseObject = null;
		JSONArray serversArray = new JSONArray();

		// Branches on the stored Type, not on the request's type, so the status calls follow the
		// layout of the record.
		if (serverToUpdate.getString("Type").equalsIgnoreCase("RLKS Redundant")) {

			JSONObject redundantResponse1 = null;
			JSONObject redundantResponse2 = null;
			JSONObject redundantResponse3 = null;

			JSONObject treeObjectOfRedundant1 = serverToUpdate.getJSONArray("Nodes").getJSONObject(0);

			st_logger.debug("Fetching fetchServerDetailsAndReturnStatus for server with name =>"
					+ treeObjectOfRedundant1.getString("Host") + " and port => "
					+ treeObjectOfRedundant1.getInt("Port"));
			redundantResponse1 = serverStatusProvider.fetchServerDetailsAndReturnStatus(
					treeObjectOfRedundant1.getString("Name"), treeObjectOfRedundant1.getString("Host"),
					treeObjectOfRedundant1.getString("Type"),
					treeObjectOfRedundant1.getInt("Port"));
			serversArray.put(redundantResponse1);

			JSONObject treeObjectOfRedundant2 = serverToUpdate.getJSONArray("Nodes").getJSONObject(1);

			st_logger.debug("Fetching fetchServerDetailsAndReturnStatus for server ="
					+ ">" + treeObjectOfRedundant2.getString("Host") + " and port => "
					+ treeObjectOfRedundant2.getInt("Port"));
			redundantResponse2 = serverStatusProvider.fetchServerDetailsAndReturnStatus(
					treeObjectOfRedundant2.getString("Name"), treeObjectOfRedundant2.getString("Host"),
					treeObjectOfRedundant2.getString("Type"),
					treeObjectOfRedundant2.getInt("Port"));
			serversArray.put(redundantResponse2);

			JSONObject treeObjectOfRedundant3 = serverToUpdate.getJSONArray("Nodes").getJSONObject(2);

			st_logger.debug("Fetching fetchServerDetailsAndReturnStatus for server  ="
					+ ">" + treeObjectOfRedundant3.getString("Host") + " and port => "
					+ treeObjectOfRedundant3.getInt("Port"));
			redundantResponse3 = serverStatusProvider.fetchServerDetailsAndReturnStatus(
					treeObjectOfRedundant3.getString("Name"), treeObjectOfRedundant3.getString("Host"),
					treeObjectOfRedundant3.getString("Type"),
					treeObjectOfRedundant3.getInt("Port"));
			serversArray.put(redundantResponse3);

		} else {
			st_logger.debug("Fetching fetchServerDetailsAndReturnStatus for server ="
					+ ">" + serverToUpdate.getString("Host") + " and port => "
					+ serverToUpdate.getInt("Port"));
			agentResponseObject = serverStatusProvider.fetchServerDetailsAndReturnStatus(
					serverToUpdate.getString("Name"), serverToUpdate.getString("Host"),
					serverToUpdate.getString("Type"),
					serverToUpdate.getInt("Port"));
			serversArray.put(agentResponseObject);
		}

		JSONObject returnedObject = new JSONObject();
		returnedObject.put("TreeData", serversArray);
		// Uses updateDataForServer, not the add path's addNewlyAddedServer, because the server is
		// already known to the cache.
		asynchronousUpdateOfSingleServerCache(returnedObject);

		JSONObject rootObject = new JSONObject();

		rootObject.put("data", returnedObject);

		// Send result back in the servlet response
		ServletOutputStream output = response.getOutputStream();
		st_logger.debug(rootObject.toString());
		output.print(rootObject.toString());


	}


	/**
	 * Starts a new thread on each call and returns at once; a JSONException in the cache update is
	 * only logged.
	 */
	private void asynchronousUpdateOfSingleServerCache(final JSONObject singleServerDetails) {
		Runnable cacheUpdateThread = new Runnable() {
			public void run() {
				try {
					st_logger.debug("Entering asynchronousUpdateOfSingleServerCache for server");
					sscCache.updateDataForServer(singleServerDetails);
					st_logger.debug("Exiting asynchronousUpdateOfSingleServerCache for server");
				} catch (JSONException e) {
					st_logger.error(
							"JSONException when updating single server information to cache => ",
							e);
				}
			}
		};
		new Thread(cacheUpdateThread).start();
	}

	/**
	 * writeBackLicenseServersUpdate method writes updated License server list
	 * back to the ManagedLicenseServers.json file.
	 */
	public synchronized void writeBackLicenseServersUpdate(JSONArray updatedLicenseServersList)
			throws IOException {
		st_logger.debug("Entering writeBackLicenseServersUpdate to update License Servers list");

		// The method lock covers only this instance; the class lock also orders writes made
		// through any other instance. Reads do not take this lock.
		synchronized (LicenseServersManagementService.class) {

			st_logger.debug("Entering synchronized block to update License Servers list");

			try {

				// The path is rebuilt here as well, so a write also works when doGet has not set
				// the field.
				MANAGED_LICENSESERVERS_JSONFILE = environment.getProperty("RCLADMIN_HOME")
						+ "/conf/rcladmin/ManagedLicenseServers.json";

				// FileWriter truncates the file and the whole array is written again, so every
				// change rewrites the complete list.
				FileWriter writer = new FileWriter(MANAGED_LICENSESERVERS_JSONFILE);

				writer.write(updatedLicenseServersList.toString()); // write
																	// updated json
																	// object to file

				writer.flush();
				writer.close();
			} catch (FileNotFoundException e) {

				st_logger.debug(
						"Entering FileNotFoundException flow for ManagedLicenseServers.json to update License Servers list");

				// When the file cannot be opened, it is created and the write is tried once more;
				// if the parent directory does not exist, createNewFile throws IOException to the
				// caller.
				File createNewFile = new File(
						MANAGED_LICENSESERVERS_JSONFILE);
				createNewFile.createNewFile();
				createNewFile.setWritable(true);

				FileWriter emptyJSONFileWriter = new FileWriter(createNewFile);
				emptyJSONFileWriter.write(updatedLicenseServersList.toString()); // write
																					// updated
																					// json
																					// object
																					// to
																					// file
				emptyJSONFileWriter.flush();
				emptyJSONFileWriter.close();
			}
			st_logger.debug("Exiting synchronized block to update License Servers list");
		}

		st_logger.debug("Exiting writeBackLicenseServersUpdate to update License Servers list");
		st_logger.debug("Write Successful");
	}

	/**
	 * Only "Type", "Name" and "Host" are handled. Type is checked against a fixed list, Name and
	 * Host are HTML-escaped, and every other parameter name gives null.
	 */
	public static String getVerifiedParam(String paramValue, String paramName) {

		st_logger.debug("Param Name " + paramName);
		st_logger.debug("Param Value " + paramValue);

		// Check if it a value we expect:
		if (paramName.equals("Type")) {
			// The list is rebuilt on every call, and contains() compares case-sensitively, so
			// "rlks" is rejected even though other code compares types ignoring case.
			ArrayList<String> serverList = new ArrayList<String>();
			serverList.add("RLKS");
			serverList.add("RLKS Redundant");
			serverList.add("CLM Server");
			serverList.add("CLM AU Server");

			if (serverList.contains(paramValue)) {
				st_logger.debug("Returning " + paramValue);
				return paramValue;
			}
		} else if (paramName.equals("Name") || paramName.equals("Host")) {

			// Escape the value against Cross Site Scripting injection.
			paramValue = paramValue.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");

			// "&" is replaced first so that the "&" inside the "&lt;" and "&gt;" added later is
			// not escaped a second time; for example, "a<b&c" becomes "a&lt;b&amp;c".
			return paramValue;
		}

		// did not get a proper param, return null
		st_logger.debug("Returning null.");
		// Reached for an unknown parameter name or a Type outside the list; callers then call
		// methods on the returned value without a null check.
		return null;
	}
}
