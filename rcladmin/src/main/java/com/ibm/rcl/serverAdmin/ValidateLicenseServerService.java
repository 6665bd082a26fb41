/*
 * Answers GET requests that check whether a license server can be added or edited, and writes a
 * JSON object whose data member holds a Response_Code and a Response message. doGet decodes the
 * Name, Host, Port, Type and TestForEdit parameters and rejects a port that is not a number in the
 * socket port range. It then picks one of three checks according to which parameters are present.
 * The checks read ManagedLicenseServers.json under RCLADMIN_HOME, through
 * isLicenseServerNameExisting for names and LicenseServerOperationUtils for host and port, and the
 * edit check also asks the injected status service to contact the server. Response codes are
 * strings in the body, and the HTTP status is not set here.
 */
package com.ibm.rcl.serverAdmin;

import com.ibm.rcl.serverAdmin.util.LicenseServerOperationUtils;
import com.ibm.rcl.utilities.GetResourcesFromBundles;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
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

@Controller
@RequestMapping(value = "/serverAdmin/servlets/ValidateLicenseServer")
public class ValidateLicenseServerService extends HttpServlet {

	@Autowired
	@Resource
	private Environment environment;
	private static final Logger st_logger = LogManager.getLogger(ValidateLicenseServerService.class);
	private static final long serialVersionUID = 1L;

	@Autowired
	private GetServerStatusService agentConnectStatusProvider;

	/**
	 * These are bundle keys passed to GetResourcesFromBundles, which returns the message text for
	 * the request's locale.
	 */
	public static final String KEY_FOR_AGENT_NOT_REACHABLE = "server_not_reachable";
	public static final String KEY_FOR_AGENT_ALREADY_ADDED = "server_already_managed";
	public static final String KEY_FOR_AGENT_INCOMPTIBLE = "server_type_mismatch";

	/**
	 * Null, empty and whitespace-only strings count as empty. For example, "  " trims to length 0
	 * and yields true.
	 */
	public boolean isParamEmpty(String s) {
		boolean ret = false;
		if (s == null || s.trim().length() == 0) {
			ret = true;
		}
		return ret;
	}

	// Checks whether the server type reported by the agent matches the selected server type
	private boolean isServerTypeCompatible(String selectedServerType, String agentServerType) {
		st_logger.debug("selectedServerType " + selectedServerType);
		st_logger.debug("agentServerType " + agentServerType);

		// Names compare case-insensitively, and only RLKS Redundant accepts more than one agent
		// type. For example, selected "rlks redundant" with agent "Secondary" gives true, while an
		// unknown selected type always gives false.
		if (selectedServerType.equalsIgnoreCase("RLKS")) {
			return (agentServerType.equalsIgnoreCase("RLKS"));
		} else if (selectedServerType.equalsIgnoreCase("CLM Server")) {
			return (agentServerType.equalsIgnoreCase("CLM Server"));
		} else if (selectedServerType.equalsIgnoreCase("CLM AU Server")) {
			return (agentServerType.equalsIgnoreCase("CLM AU Server"));
		} else if (selectedServerType.equalsIgnoreCase("RLKS Redundant")) {
			return (agentServerType.equalsIgnoreCase("Primary") || agentServerType.equalsIgnoreCase("Secondary")
					|| agentServerType.equalsIgnoreCase("Tertiary") || agentServerType.equalsIgnoreCase("RLKS Redundant"));
		} else
			return false;
	}

	/* Case 1: If name, host, port and TestForEdit are specified, host and port are checked in ManagedLicenseServers.json
	 * and the server type is checked for compatibility
	 * Parameters for this operation should be name, host, port and TestForEdit ==> Name=myserver&Host=myhost&Port=myport&TestForEdit within the URL
	 * Case 2: If only the name is specified as parameter then ManagedLicenseServers.json is checked if given license name is already used
	 * Parameters for this operation should be name alone ==> Name=myserver within the URL
	 * Case 3: If name, host, and port are specified, name, host and port are checked in ManagedLicenseServers.json if they are used already
	 * Parameters for this operation should be name, host, and port ==> Name=myserver&Host=myhost&Port=myport within the URL */

	@RequestMapping(method = { RequestMethod.GET })
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		st_logger.debug("Entering ValidateLicenseServerService");
		Map<String,String[]> paramMap =  request.getParameterMap();
		ServletOutputStream out = response.getOutputStream();

		String serverName = null;
		String serverHost = null;
		String serverPort = null;
		String serverType = null;
		// This flag selects Case 1 and is set only by the TestForEdit parameter.
		boolean validateForEditFlow = false;

		// Each parameter maps to an array of values, and only the first is used. Name and Host are
		// URL-decoded as UTF-8, while Port and Type are taken as they are.
		if (paramMap.get("Name") != null) {
			serverName = URLDecoder.decode(paramMap.get("Name")[0], "UTF-8");
			st_logger.debug("Obtained License name = " + serverName);
		}
		st_logger.debug("After License name");
		if (paramMap.get("Host") != null) {
			serverHost = URLDecoder.decode(paramMap.get("Host")[0], "UTF-8");
			st_logger.debug("Obtained License Host = " + serverHost);
		}
		st_logger.debug("After License host");
		if (paramMap.get("Port") != null) {
			serverPort = paramMap.get("Port")[0];
			st_logger.debug("Obtained License Port = " + serverPort);
			// Check whether the port is a number within the valid port range
			try {
				// parseInt rejects non-numeric text and InetSocketAddress rejects a value outside
				// 0 to 65535, so both "abc" and "70000" end the request with the not-reachable
				// message.
				int portInteger = Integer.parseInt(serverPort);
				// The constructed address is discarded; it is built only for the range check.
				new InetSocketAddress(portInteger);
			} catch (NumberFormatException e) {
				JSONObject jsonResponse = new JSONObject();
				JSONObject rootObject = new JSONObject();
				try {
					jsonResponse.put("Response_Code", "Failed");
					jsonResponse.put("Response", GetResourcesFromBundles.GetResource(request.getLocale(),KEY_FOR_AGENT_NOT_REACHABLE));
					rootObject.put("data", jsonResponse);
					st_logger.error("NumberFormatException occured when trying to use port number -> " + serverPort , e);
					out.print(rootObject.toString());
					return;
				} catch (JSONException e1) {
					st_logger.debug("License Port not a number. But JSON Exception on preparing a response");
				}
			} catch (IllegalArgumentException e) {
				JSONObject jsonResponse = new JSONObject();
				JSONObject rootObject = new JSONObject();
				try {
					jsonResponse.put("Response_Code", "Failed");
					jsonResponse.put("Response", GetResourcesFromBundles.GetResource(request.getLocale(),KEY_FOR_AGENT_NOT_REACHABLE));
					rootObject.put("data", jsonResponse);
					st_logger.error("IllegalArgumentException occured when trying to use port number -> " + serverPort , e);
					out.print(rootObject.toString());
					return;
				} catch (JSONException e1) {
					st_logger.debug("License Port not a number. But JSON Exception on preparing a response");
				}
			}
		}
		// TestForEdit only needs to be present; its value is ignored.
		if (paramMap.get("TestForEdit") != null) {
			validateForEditFlow = true;
		}
		// Type is used only by Case 1, both as the selected type and when contacting the server.
		// The other cases ignore it.
		if (paramMap.get("Type") != null) {
			serverType = paramMap.get("Type")[0];
			st_logger.debug("Obtained License Type = " + serverType);
		}

		// rootObject is shared by all three cases, so each branch sets its data member before
		// printing.
		JSONObject rootObject = new JSONObject();
		// Case 1 is tested first because Case 3's condition also holds whenever TestForEdit is
		// set. A name with only one of host and port, or an empty name, matches no case and writes
		// nothing.
		if ((!isParamEmpty(serverName)) && (!isParamEmpty(serverHost)) && (!isParamEmpty(serverPort)) && validateForEditFlow) {
			// Case 1 in JavaDoc
			try {
				st_logger.info("Entering edit flow with server name, host and port");
				JSONObject jsonResponse = new JSONObject();
				// This passes the current name along with host and port, whereas Case 3 passes
				// null. The server is contacted only if this check reports the pair as unused.
				if (!isHostAndPortUsedAlready(serverName.toString(), serverHost.toString(), serverPort)) {
					st_logger.debug("Host and port not used yet so proceeding to check connectivity");
					// The returned object is read for Status and Type, and Type is compared with
					// the selected type to tell an incompatible server apart from an unreachable
					// one.
					JSONObject serverDetails = agentConnectStatusProvider.fetchServerDetailsAndReturnStatus(serverName, serverHost, serverType, Integer.parseInt(serverPort));
					String serverStatus = serverDetails.getString("Status");
					String agentServerType = serverDetails.getString("Type");
					
					// There are three outcomes. The reply is 200 when the status is not License
					// Unreachable and the types match, and Failed with the type-mismatch message
					// when only the types differ. Otherwise it is Failed with the not-reachable
					// message.
					if ((serverStatus != "License Unreachable") && (isServerTypeCompatible(serverType,agentServerType))) {
						jsonResponse.put("Response_Code", "200");
						jsonResponse.put("Response", "reachable");
						rootObject.put("data", jsonResponse);
						out.print(rootObject.toString());
					} else if ((serverStatus != "License Unreachable") && (!isServerTypeCompatible(serverType,agentServerType)) ){
						jsonResponse.put("Response_Code", "Failed");
						jsonResponse.put("Response", GetResourcesFromBundles.GetResource(request.getLocale(),KEY_FOR_AGENT_INCOMPTIBLE));
						rootObject.put("data", jsonResponse);
						out.print(rootObject.toString());                                                                                           
					} else {
						jsonResponse.put("Response_Code", "Failed");
						jsonResponse.put("Response", GetResourcesFromBundles.GetResource(request.getLocale(),KEY_FOR_AGENT_NOT_REACHABLE));
						rootObject.put("data", jsonResponse);
						out.print(rootObject.toString());
					}
				} else {
					// 413 reports that the host and port check found them in use.
					jsonResponse.put("Response_Code", "413");
					jsonResponse.put("Response", GetResourcesFromBundles.GetResource(request.getLocale(),KEY_FOR_AGENT_ALREADY_ADDED));
					rootObject.put("data", jsonResponse);
					out.print(rootObject.toString());
				}
				out.flush();
			} catch (JSONException e) {
				// JSONException occured when parsing for file  
				st_logger.error("JSONException occured when parsing ManagedLicenseServers.json file");
				// A JSONException from reading the file or building the reply is answered with the
				// generic not-reachable message.
				JSONObject jsonResponse = new JSONObject();
				try {
					jsonResponse.put("Response_Code", "Failed");
					jsonResponse.put("Response", GetResourcesFromBundles.GetResource(request.getLocale(),KEY_FOR_AGENT_NOT_REACHABLE));
					rootObject.put("data", jsonResponse);
					out.print(rootObject.toString());
				} catch (JSONException e1) {
					st_logger.error("RCL_ADMIN_ERROR", e1);
				}
			}
		} else if ((!isParamEmpty(serverName)) && (isParamEmpty(serverHost)) && (isParamEmpty(serverPort))) {
			// Case 2 in JavaDoc
			st_logger.info("Entering validate for server name alone");
			st_logger.debug("ServerName used is " + serverName.toString());
			try {
				// Case 2 only checks the name against existing entries and the nodes of redundant
				// servers; no server is contacted.
				if (!isLicenseServerNameExisting(serverName.toString())) {
					JSONObject jsonResponse = new JSONObject();
					jsonResponse.put("Response_Code", "200");
					jsonResponse.put("Response", "The serverName is not used yet");
					rootObject.put("data", jsonResponse);
					st_logger.debug("Response is =>" + rootObject);
					out.print(rootObject.toString());
				} else {
					JSONObject jsonResponse = new JSONObject();
					jsonResponse.put("Response_Code", "413");
					jsonResponse.put("Response", "The serverName is already used to manage another server");
					rootObject.put("data", jsonResponse);
					st_logger.debug("Response is =>" + rootObject);
					out.print(rootObject.toString());
				}
				out.flush();
			} catch (JSONException e) {
				// JSONException occured when parsing for file  
				st_logger.error("JSONException occured when parsing ManagedLicenseServers.json file");
				JSONObject jsonResponse = new JSONObject();
				try {
					jsonResponse.put("Response_Code", "Failed");
					jsonResponse.put("Response", GetResourcesFromBundles.GetResource(request.getLocale(),KEY_FOR_AGENT_NOT_REACHABLE));
					rootObject.put("data", jsonResponse);
					st_logger.debug("Response is =>" + rootObject);
					out.print(rootObject.toString());
				} catch (JSONException e1) {
					st_logger.error("RCL_ADMIN_ERROR", e1);
				}
			}
		} else if ((!isParamEmpty(serverName)) && (!isParamEmpty(serverHost)) && (!isParamEmpty(serverPort))) {
			//Case 3 in JavaDoc
			try {
				st_logger.info("Entering validate for server name, host and port");
				// Case 3 checks the name first, and checks host and port only when the name is
				// free. Either conflict gives 413 with the same already-managed message, and
				// success is reported without contacting the server.
				if (!isLicenseServerNameExisting(serverName)) {
					st_logger.debug("server name " + serverName + " is not used yet, so continuing");
					JSONObject jsonResponse = new JSONObject();
					if (!isHostAndPortUsedAlready(null, serverHost.toString(), serverPort)) {
						st_logger.debug("server host " + serverHost + " and port " + serverPort
								+ " is not used yet, so continuing");
						jsonResponse.put("Response_Code", "200");
						jsonResponse.put("Response", "The serverName is reachable");
						rootObject.put("data", jsonResponse);
						st_logger.debug("Response is =>" + rootObject);
						out.print(rootObject.toString());
					} else {
						jsonResponse.put("Response_Code", "413");
						jsonResponse.put("Response", GetResourcesFromBundles.GetResource(request.getLocale(),KEY_FOR_AGENT_ALREADY_ADDED));
						rootObject.put("data", jsonResponse);
						st_logger.debug("Response is =>" + rootObject);
						out.print(rootObject.toString());
					}
				} else {
					JSONObject jsonResponse = new JSONObject();
					jsonResponse.put("Response_Code", "413");
					jsonResponse.put("Response", GetResourcesFromBundles.GetResource(request.getLocale(),KEY_FOR_AGENT_ALREADY_ADDED));
					rootObject.put("data", jsonResponse);
					st_logger.debug("Response is =>" + rootObject);
					out.print(rootObject.toString());
				}
				out.flush();
			} catch (JSONException e) {
				// JSONException occured when parsing for file  
				JSONObject jsonResponse = new JSONObject();
				try {
					jsonResponse.put("Response_Code", "Failed");
					jsonResponse.put("Response", GetResourcesFromBundles.GetResource(request.getLocale(),KEY_FOR_AGENT_NOT_REACHABLE));
					rootObject.put("data", jsonResponse);
					st_logger.debug("Response is =>" + rootObject);
					out.print(rootObject.toString());
				} catch (JSONException e1) {
					st_logger.error("JSONException occured => ",e);
				}
				st_logger.info("JSONException occured when parsing ManagedLicenseServers.json file");
			}
		}
		st_logger.debug("Exiting ValidateLicenseServerService");
	}

	/**
	 * Returns whether the name, compared case-insensitively, is used by a top-level entry or by
	 * any node of an RLKS Redundant entry. It reads the file again on every call.
	 */
	private boolean isLicenseServerNameExisting(String serverName) {
		// Reading file for getting names used by RCL License server
		try (FileReader reader = new FileReader(environment.getProperty("RCLADMIN_HOME")
				+ "/conf/rcladmin/ManagedLicenseServers.json")) {
			// The file is expected to hold a JSON array of objects with Name and Type, plus a
			// Nodes array for RLKS Redundant entries.
			JSONArray arrayOfLicenseServers = new JSONArray(reader);
			int numberOfLicenseServers = arrayOfLicenseServers.length();
			st_logger.debug("Entered isLicenseServerNameExisting for serverName = " + serverName);
			for (int serverIndex = 0; serverIndex < numberOfLicenseServers; serverIndex++) {
				st_logger.debug("Checking isLicenseServerNameExisting with serverName = "
						+ arrayOfLicenseServers.getJSONObject(serverIndex).getString("Name"));
				if (arrayOfLicenseServers.getJSONObject(serverIndex).getString("Name").equalsIgnoreCase(serverName)) {
					st_logger.debug("License with name = " + serverName + " already exists");
					return true;
				} else if (arrayOfLicenseServers.getJSONObject(serverIndex).getString("Type")
						.equalsIgnoreCase("RLKS Redundant")) {
					JSONArray arrayOfRedundantServerNodes = arrayOfLicenseServers.getJSONObject(serverIndex)
							.getJSONArray("Nodes");
					// Redundant nodes are searched only when the entry's own name differs, and the
					// first match ends the search.
					for (int redServerIndex = 0; redServerIndex < arrayOfRedundantServerNodes.length(); redServerIndex++) {
						if (arrayOfRedundantServerNodes.getJSONObject(redServerIndex).getString("Name")
								.equalsIgnoreCase(serverName)) {
							st_logger.debug("Redundant License node, with name = " + serverName
									+ " already exists");
							return true;
						}
					}
				}
			}
			st_logger.debug("License with name = " + serverName + " does not exist yet");
			return false;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Delegates to LicenseServerOperationUtils.checkHostPortExist. A JSONException reaches the
	 * handlers in doGet, which reply with the not-reachable message. A FileNotFoundException is
	 * not caught in doGet and leaves it as an IOException.
	 */
	private boolean isHostAndPortUsedAlready(String serverName, String hostName, String portName)
			throws FileNotFoundException, JSONException {
		return LicenseServerOperationUtils.checkHostPortExist(serverName, hostName, portName);
	}

}
