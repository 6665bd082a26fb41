/*
 * Receives an uploaded license file, checks that it is non-empty and within a configured size in
 * megabytes, reads it as UTF-8 text, and posts it form-encoded to a remote agent's LicenseImport
 * endpoint at the host and port named in the request parameters. The agent's HTTP status becomes a
 * JSON object with Response_Code and Response. The handler then swaps Response for a localized
 * bundle message, maps each exception to a fixed code, adds an English Operation label, and writes
 * the JSON inside an HTML textarea. attemptServerOperationAndReturnStatus sends the other agent
 * operations (start, stop, re-read and reporting control) and parses the agent's reply body. For
 * stopReporting it first fetches the server status and, if reporting is paused, resumes it through
 * a nested call to itself. The timeout and size fields are reassigned from environment properties
 * on every call.
 */
package com.ibm.rcl.serverAdmin;

import com.ibm.rcl.serverAdmin.exception.LicenseFileEmptyException;
import com.ibm.rcl.serverAdmin.exception.LicenseFileReadTimedOutException;
import com.ibm.rcl.serverAdmin.exception.LicenseFileTooBigException;
import com.ibm.rcl.serverAdmin.util.EncryptionUtils;
import com.ibm.rcl.utilities.ARTUtilities;
import com.ibm.rcl.utilities.GetResourcesFromBundles;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

import javax.annotation.Resource;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;

/**
 * This is the controller that performs the functionality of storing the provided
 * license file on the license server.
 */

@Controller
@RequestMapping("/serverAdmin/servlets/ImportLicenseFile")
public class ImportLicenseFile extends HttpServlet {


	/**
	 * Source of SERVER_ADMIN_FILEUPLOAD_SIZE, LICENSE_SERVER_CONNECT_TIMEOUT and
	 * LICENSE_SERVER_READ_TIMEOUT, read on each request; a missing or non-numeric value makes new
	 * Integer throw NumberFormatException.
	 */
	@Autowired @Resource
	private Environment environment;

	private static final Logger st_logger = LogManager.getLogger(ImportLicenseFile.class);
	private static final long serialVersionUID = 1L;
	/**
	 * Milliseconds, computed as the property value in seconds times 1000, so 30 becomes 30000.
	 */
	private Integer serverConnectTimeout;
	private Integer serverReadTimeout;
	private Integer serverFileUploadTimeout;
	/**
	 * Limit in megabytes, compared against the upload size converted to megabytes as a float.
	 */
	private Integer serverFileUploadMaxSize;

	/**
	 * Used only for the stopReporting pre-check, to learn whether reporting is paused.
	 */
	@Autowired
	private GetServerStatusService serverStatusProvider;

	/**
	 * Supplies the service name per server; an empty name (not a null one) makes import, start and
	 * stop return 405 with agent.service.notset.
	 */
	@Autowired
	private ServerStatusCacheService sscCache;
	
	public static final String FAILED_WITH_EXCEPTION = "failed_due_to_exception";
	/**
	 * These two constants are bundle keys passed to GetResource, not message text.
	 */
	public static final String FILEUPLOAD_TIMEDOUT = "licenseImportFailed_file_uploadtimedout";
	public static final String FILEUPLOAD_BIG = "licenseImportFailed_file_uploadsizebig";
	/**
	 * This API returns the complete file in string format. 
	 * It takes inputStream as Input and returns complete file in string format. 
	 * @param inputStream
	 * @return String
	 * @throws Exception
	 */
	private String convertToString(InputStream inputStream)
				throws Exception {
		// Reads the whole stream into memory in chunks of this size; the chunk size changes only
		// the number of reads, so a 2500-char file takes reads of 1024, 1024 and 452.
		final int bufferSize = 1024;
		final char[] buffer = new char[bufferSize];
		final StringBuilder out = new StringBuilder();
		final Reader in = new InputStreamReader(inputStream, "UTF-8");
		for(;;) {
			final int rsz = in.read(buffer, 0, buffer.length);
			// A negative count means end of stream and is the only way out of the loop.
			if (rsz < 0)
				break;
			// Only the first rsz chars are appended, because the rest of the buffer may still hold
			// chars from an earlier, longer read.
			out.append(buffer, 0, rsz);
		}
		return out.toString();
	}

	/**
	 * This method is used to upload the license file onto license server and import the feature/keys onto license server.
	 * This is post method so after successfully upload command is called which upload the data onto server.
	 * The file content and parameters are validated before being sent to the agent.
	 * @param file
	 * @param req
	 * @param res
	 * @throws JSONException
	 * @throws IOException
	 */
	@RequestMapping(method = RequestMethod.POST)
	public void uploadFileHandler(
			@RequestParam("file") final MultipartFile file, 
			HttpServletRequest req, 
			HttpServletResponse res) throws JSONException, IOException {

		// Taken up front because every path, including each failure branch, ends by writing the
		// result here.
		ServletOutputStream out = res.getOutputStream();
		// Every path below assigns this, either from the agent call or in a catch block, before
		// Operation is added to it.
		JSONObject serverOperationStatusObj = null;
		try {

			// Parsed on each request; a bad or missing property lands in the final catch and
			// produces a 404 response.
			serverFileUploadMaxSize = new Integer(environment.getProperty("SERVER_ADMIN_FILEUPLOAD_SIZE"));
			st_logger.debug("Server file upload max size is = " + serverFileUploadMaxSize + " MB");

			// Spring reports empty when no file was chosen or the file has no content; both cases
			// become a 408 response with importFileIsEmpty.
			if (!file.isEmpty()) {
				//check file size
				float fileSizeMB = (file.getSize()/(1024*1024f));

				// Only strictly larger files are rejected: 5,767,168 bytes is 5.5 MB and fails
				// against a limit of 5, while exactly 5,242,880 bytes is 5.0 and passes.
				if (!(fileSizeMB > serverFileUploadMaxSize)) {

					// Status 200 is set before the agent is contacted, so an agent failure is
					// reported through Response_Code in the body rather than through the HTTP
					// status.
					res.setContentType("application/json");
					res.setStatus(HttpServletResponse.SC_OK);

					//Grab the parameters from the incoming URL
					Map<String, String[]> paramMap = req.getParameterMap();
					// Name, Host and Port are required; if one is absent, get returns null,
					// indexing it throws NullPointerException, and the final catch answers 404.
					String server = URLDecoder.decode(paramMap.get("Name")[0], "UTF-8");
					String host = URLDecoder.decode(paramMap.get("Host")[0], "UTF-8");
					// The port is kept as text and placed directly into the agent URL.
					String agentPort = paramMap.get("Port")[0];

					//Check for Overwrite flag
					String fileOverwrite = "false";
					// overwrite and restart default to "false" when absent; any value that is
					// supplied is passed on as given and checked later by the ARTUtilities
					// validators.
					String overwrite = req.getParameter("overwrite");
					if(overwrite != null) {
						fileOverwrite = overwrite;
					}

					//Check for Restart flag
					String serverRestart = "false";
					String restart = req.getParameter("restart");
					if(restart != null) {
						serverRestart = restart;
					}

					//Returned JSON will have Response and Response_Code keys
					serverOperationStatusObj = attemptLicenseImportAndReturnStatus(server, host, agentPort, file.getOriginalFilename(), convertToString(file.getInputStream()), fileOverwrite, serverRestart);
					// The call above sent the full file text; its result holds Response_Code and
					// Response, where Response is the status code as text, trs.timeout.error, or
					// agent.service.notset.
					st_logger.debug("JSON Response = "	+ serverOperationStatusObj.toString());

					String agentResponse = null;
					//If the Agent returns a key look for its value in the properties file
					agentResponse = serverOperationStatusObj.getString("Response");
					st_logger.debug("From JSON Response = "	+ agentResponse);

					// Response is first tried as a bundle key, so agent.service.notset and
					// trs.timeout.error turn into localized messages.
					if (agentResponse != null) {
						String returnedPropertyValue = null;
						//If the Agent returns a key look for its value in the properties file
						st_logger.debug("Checking Agent response as key = " + agentResponse);
						try {

							// If the key has no entry, GetResource throws
							// MissingResourceException, which is only logged, and
							// returnedPropertyValue stays null.
							returnedPropertyValue = GetResourcesFromBundles.GetResource(req.getLocale(), agentResponse);	
							st_logger.debug("Response for " + agentResponse + " ="	+ GetResourcesFromBundles.GetResource(Locale.ENGLISH, agentResponse));
							st_logger.error("Checking Agent response as key = " + agentResponse + " returned value = "	+ returnedPropertyValue);
						} catch (MissingResourceException e) {
							st_logger.error("MissingResourceException triggered-> ", e);
						} finally {
							// The finally block picks the text: a found bundle value wins;
							// otherwise codes 200, 201 and 412 count as success. For example,
							// Response "201" with no bundle entry becomes the LicenseImport
							// message, and any other code gets licenseImportFailed.
							if (returnedPropertyValue != null) {
								serverOperationStatusObj.put("Response", returnedPropertyValue);
							} else if (serverOperationStatusObj.has("Response_Code") 
									&& (serverOperationStatusObj.getString("Response_Code").equalsIgnoreCase("200")
											|| serverOperationStatusObj.getString("Response_Code").equalsIgnoreCase("201")
											|| serverOperationStatusObj.getString("Response_Code").equalsIgnoreCase("412"))) {
								serverOperationStatusObj.put("Response", GetResourcesFromBundles.GetResource(req.getLocale(), "LicenseImport"));
							} else {
								serverOperationStatusObj.put("Response", GetResourcesFromBundles.GetResource(req.getLocale(), "licenseImportFailed"));
								st_logger.error("Error Occured => "	+ GetResourcesFromBundles.GetResource(Locale.ENGLISH, "licenseImportFailed"));
							}
						}
					}

				} else {
					// Caught below and turned into a 408 response with the FILEUPLOAD_BIG message.
					throw new LicenseFileTooBigException();
				}
			} else {
				st_logger.debug("File import operation failed because license file is empty.");
				throw new LicenseFileEmptyException();
			}
		} catch (FileNotFoundException e) {
			// Each catch builds a new object, so any partial result from the try block is dropped;
			// this branch answers 404 with the generic import-failed message.
			serverOperationStatusObj = new JSONObject();
			st_logger.error("File Not Found exception thrown: ", e);
			st_logger.error("RCL_ADMIN_ERROR", e);
			serverOperationStatusObj.put("Response_Code", "404");
			serverOperationStatusObj.put("Response", GetResourcesFromBundles.GetResource(req.getLocale(), "licenseImportFailed"));
			st_logger.error("FileNotFoundException Occured => "	+ GetResourcesFromBundles.GetResource(Locale.ENGLISH, "licenseImportFailed"));
		} catch (LicenseFileEmptyException e) {
			// An empty upload shares code 408 with the timeout and size branches; only the
			// Response text tells them apart.
			serverOperationStatusObj = new JSONObject();
			st_logger.error("LicenseFileEmptyException occured =>", e);
			serverOperationStatusObj.put("Response_Code", "408");
			serverOperationStatusObj.put("Response", GetResourcesFromBundles.GetResource(req.getLocale(), "importFileIsEmpty"));
			st_logger.error("LicenseFileEmptyException Occured => "	+ GetResourcesFromBundles.GetResource(Locale.ENGLISH, "importFileIsEmpty"));
		} catch (LicenseFileReadTimedOutException e) {
			// Answers 408 with the upload-timed-out message from the FILEUPLOAD_TIMEDOUT key.
			serverOperationStatusObj = new JSONObject();
			st_logger.error("LicenseFileReadTimedOutException occured =>", e);
			serverOperationStatusObj.put("Response_Code", "408");
			serverOperationStatusObj.put("Response", GetResourcesFromBundles.GetResource(req.getLocale(), FILEUPLOAD_TIMEDOUT));
			st_logger.error("LicenseFileReadTimedOutException Occured => "	+ GetResourcesFromBundles.GetResource(Locale.ENGLISH, FILEUPLOAD_TIMEDOUT));
		} catch (LicenseFileTooBigException e) {
			serverOperationStatusObj = new JSONObject();
			st_logger.error("LicenseFileTooBigException occured =>", e);
			serverOperationStatusObj.put("Response_Code", "408");
			serverOperationStatusObj.put("Response", GetResourcesFromBundles.GetResource(req.getLocale(), FILEUPLOAD_BIG));
			st_logger.error("LicenseFileReadTimedOutException Occured => "	+ GetResourcesFromBundles.GetResource(Locale.ENGLISH, FILEUPLOAD_BIG));
			
		} catch (Exception e) {
			// Catch-all for everything else, such as NumberFormatException from a property or
			// NullPointerException from a missing parameter; the failed key for LicenseImport
			// resolves to licenseImportFailed, so the message is the same as in the
			// FileNotFoundException branch.
			serverOperationStatusObj = new JSONObject();
			st_logger.error("Exception occured =>", e);
			serverOperationStatusObj.put("Response_Code", "404");
			serverOperationStatusObj.put("Response", GetResourcesFromBundles.GetResource(req.getLocale(), getLicenseServerOperationFailedKeys("LicenseImport", req)));
			st_logger.error("The " + getLicenseServerOperationName("LicenseImport", req) + " caused an exception: ", e);
			st_logger.error("Exception Occured => "	+ GetResourcesFromBundles.GetResource(Locale.ENGLISH, getLicenseServerOperationFailedKeys("LicenseImport", req)));


		}
		st_logger.debug("Operation type being set using key= Operation and value= " + getLicenseServerOperation("LicenseImport", req));
		// Added on every path after the try block; the value is the fixed English label "license
		// file import", not a localized text.
		serverOperationStatusObj.put("Operation", getLicenseServerOperation("LicenseImport", req));
		// The client must read the JSON back out of the element whose id is textarea rather than
		// parse the body as JSON.
		out.println("<html><body><textarea id='textarea'>" + serverOperationStatusObj + "</textarea></body></html>");
		out.flush();

	}
	/**
	 * This method is used to get license server operation name i.e. resourcebundle key
	 */
	private String getLicenseServerOperationName(String operation, HttpServletRequest request) {

		// Returns localized text for the operation used as a bundle key; it is used only in the
		// catch-all log line.
		if (operation != null) {
			return GetResourcesFromBundles.GetResource(request.getLocale(), operation);
		} 

		return null;

	}
	/**
	 * This method is used to translate the key value into English language value.
	 */
	private String getLicenseServerOperation(String operation, HttpServletRequest request) {
		// Case-insensitive map to fixed English labels; note that stopReporting becomes "remove
		// Reporting" and pauseReporting becomes "stop Reporting". An unknown operation is returned
		// unchanged, and null gives null.
		if (operation != null) {
			if (operation.equalsIgnoreCase("ServerStart")) {
				return "license server start";
			} else if (operation.equalsIgnoreCase("ServerStop")) {
				return "license server stop";
			} else if (operation.equalsIgnoreCase("ServerReread")) {
				return "license server re-read";
			} else if (operation.equalsIgnoreCase("startReporting")) {
				return "start Reporting";
			} else if (operation.equalsIgnoreCase("stopReporting")) {
				return "remove Reporting";
			} else if (operation.equalsIgnoreCase("pauseReporting")) {
				return "stop Reporting";
			} else if (operation.equalsIgnoreCase("resumeReporting")) {
				return "resume Reporting";
			} else if (operation.equalsIgnoreCase("LicenseImport")) {
				return "license file import";
			} else {
				return operation;
			}
		} 
		return null;
	}

	private String getLicenseServerOperationFailedKeys(String operation, HttpServletRequest request) {
		// Maps an operation to the bundle key of its failure message, ignoring case, so
		// "licenseimport" gives licenseImportFailed; an unknown operation is returned unchanged,
		// and null gives null.
		if (operation != null) {
			if (operation.equalsIgnoreCase("ServerStart")) {
				return "ServerStartFailed";
			} else if (operation.equalsIgnoreCase("ServerStop")) {
				return "ServerStopFailed";
			} else if (operation.equalsIgnoreCase("ServerReread")) {
				return "license server re-read";
			} else if (operation.equalsIgnoreCase("startReporting")) {
				return "startReportingFailed";
			} else if (operation.equalsIgnoreCase("stopReporting")) {
				return "stopReportingFailed";
			} else if (operation.equalsIgnoreCase("pauseReporting")) {
				return "pauseReportingFailed";
			} else if (operation.equalsIgnoreCase("resumeReporting")) {
				return "resumeReportingFailed";
			} else if (operation.equalsIgnoreCase("LicenseImport")) {
				return "licenseImportFailed";
			} else {
				return operation;
			}
		}
		return null;

	}
	/**
	 * Returns false only when reporting is Paused and the resume attempt fails; every other status
	 * returns true without contacting the agent.
	 */
	private boolean checkPreRequisitesForRemoveReporting(JSONObject serverToRemove)
			throws JSONException, IOException {
			st_logger.info("Entering checkPreRequisitesForRemoveReporting");
			// Reads the Reporting value from the status JSON fetched by serverStatusProvider for
			// the RLKS type.
			String serverReportingStatus = serverToRemove.getString("Reporting");
			//If Reporting is not in Paused state then return true as of now
			if (serverReportingStatus != null && serverReportingStatus.equalsIgnoreCase("Paused")) {
			st_logger.info("checkPreRequisitesForRemoveReporting: Found that the Reporting needed to be Resumed in order to stop at: " + serverToRemove.getString("Host"));			
			String serverName = serverToRemove.getString("Name");
			String serverHost = serverToRemove.getString("Host");
			String serverType = serverToRemove.getString("Type");
			// Port is read as an int and turned back into text, because the operation method
			// builds its URL from strings.
			Integer agentPort = serverToRemove.getInt("Port");
		
			//Attempt Resume Reporting on the target server
				JSONObject response = attemptServerOperationAndReturnStatus(
				serverName, serverHost, serverType,agentPort.toString(),"resumeReporting");

				// The resume counts as done on 200 or 412; any other code, including a 403
				// timeout, blocks the remove.
				if ((response.getString("Response_Code").equalsIgnoreCase("200") || (response.getString("Response_Code").equalsIgnoreCase("412")))) {
					st_logger.info("checkPreRequisitesForRemoveReporting: Reporting Resumed successfully at: " + serverToRemove.getString("Host"));
					return true;
				} 
				st_logger.info("checkPreRequisitesForRemoveReporting could not be Resumed at: " + serverToRemove.getString("Host") + " due to response code = " + response);
				return false;
		} else {
			
			// No resume is needed for any status other than Paused.
			st_logger.info("checkPreRequisitesForRemoveReporting status of Reporting at: " + serverToRemove.getString("Host") + " = " +serverReportingStatus);
				return true;
			}
		}
	/**
	 * This method is used to perform the upload operation into buffer to agent. 
	 * Also checks the restart/overwrite flag to make upload posts call accordingly.
	 * @param server
	 * @param host
	 * @param agentPort
	 * @param licenseFileName
	 * @param strLicenseFileContent
	 * @param fileOverwrite
	 * @param restart
	 * @return JSONObject
	 * @throws IOException
	 * @throws JSONException
	 */

	private JSONObject attemptLicenseImportAndReturnStatus(String server, 
			String host, 
			String agentPort, 
			String licenseFileName, 
			String strLicenseFileContent, 
			String fileOverwrite, 
			String restart) throws IOException, JSONException, LicenseFileReadTimedOutException, LicenseFileTooBigException {

		//Get the service name from Cached data for that server
		String service_Name = sscCache.getLicenseServerServiceName(server);
		st_logger.debug("The service Name in attemptServerOperationAndReturnStatus : " + service_Name);
		// An empty service name stops the import with 405 before any connection is made; a null
		// name does not stop it.
		if(service_Name != null && service_Name.length() == 0) {
		st_logger.info("Attempt to Do operation Failed.");
		JSONObject returnedJSONForError = new JSONObject();
		returnedJSONForError.put("Response_Code", "405");
		returnedJSONForError.put("Response", "agent.service.notset");
		return returnedJSONForError;
	}
		JSONObject object = null;
		st_logger.debug("Entering attemptLicenseImportAndReturnStatus for " + host + " attempting to connect to agent");
		URL urlConnector = null;
		HttpURLConnection licenseServerConnection = null;
				
		// The indexes fix the order of the form fields below: 0 file name, 1 content, 2 restart, 3
		// overwrite.
		String[] inputData = new String[4];
		//Encode the variables to be sent to agent
		inputData[0] = URLEncoder.encode(licenseFileName, "UTF-8");
		// The whole file is URL-encoded, which grows it: each newline becomes %0A (three chars)
		// and each space becomes '+'.
		inputData[1] = URLEncoder.encode(strLicenseFileContent, "UTF-8");
		inputData[2] = URLEncoder.encode(restart, "UTF-8");
		inputData[3] = URLEncoder.encode(fileOverwrite, "UTF-8");

		// Plain HTTP to the agent, with host and port taken straight from the request parameters.
		urlConnector = new URL("http://" + host + ":" + agentPort + "/rclagent/agent/LicenseImport");
		// Both timeouts are configured in seconds and multiplied by 1000 for HttpURLConnection, so
		// a property of 20 gives 20000 ms.
		serverConnectTimeout = new Integer(environment.getProperty("LICENSE_SERVER_CONNECT_TIMEOUT")).intValue() * 1000;
		st_logger.debug("The timeout in seconds for establishing Agent connection is :- " + serverConnectTimeout + ".");

		serverReadTimeout = 60000;
		serverReadTimeout = new Integer(environment.getProperty("LICENSE_SERVER_READ_TIMEOUT")).intValue() * 1000;
		st_logger.debug("The timeout in seconds for fetching server details from the Agent is :- " + serverReadTimeout + ".");

		try {
			// openConnection does not connect yet; the settings below must be in place before
			// getOutputStream opens the connection.
			licenseServerConnection = (HttpURLConnection) urlConnector.openConnection();
			licenseServerConnection.setConnectTimeout(serverConnectTimeout);
			licenseServerConnection.setDoOutput(true);
			licenseServerConnection.setDoInput(true);
			licenseServerConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			licenseServerConnection.setReadTimeout(serverReadTimeout);

			// The connection returned by encryptCall replaces the original and is the one the body
			// is written to.
			licenseServerConnection = (HttpURLConnection)EncryptionUtils.encryptCall(licenseServerConnection);

			DataOutputStream dataOutputStream = new DataOutputStream(licenseServerConnection.getOutputStream());
			// Each encoded value passes through an ARTUtilities check before being joined into a
			// name=value&... form body.
			String content = "fileName=" + ARTUtilities.validateFileName(inputData[0]) +
					"&fileContent=" + ARTUtilities.validateFileContent(inputData[1]) +
					"&restart=" + ARTUtilities.validateRestartStatus(inputData[2]) +
					"&overwrite=" + ARTUtilities.validateOverwriteStatus(inputData[3]);			
			// writeBytes keeps only the low byte of each char, which is lossless here because
			// URLEncoder output is ASCII.
			dataOutputStream.writeBytes(content);

			dataOutputStream.flush();
			// Closing ends the body; getResponseCode then waits for the reply, bounded by the read
			// timeout.
			dataOutputStream.close();

			int responseCodeOfCommand = licenseServerConnection.getResponseCode();
			// Only the status code is used; the agent's reply body is never read here.
			object = prepareErrorResponse(responseCodeOfCommand);
			st_logger.debug("Response From Header: " + responseCodeOfCommand);
			return object;
		} catch (ConnectException ce) { 
			st_logger.error("Connection time out error occurred while connecting to " + host + "_" + agentPort + " : " + ce);
			object = new JSONObject();
			object.put("Response_Code", "403");
			object.put("Response", "trs.timeout.error");
			st_logger.debug("returning from the attemptServerOperationAndReturnStatus with below : ");
			st_logger.debug("Response_Code", "403");
			st_logger.debug("Response", "trs.timeout.error");
		} catch(SocketTimeoutException ste) { 
			st_logger.error("Connection read time out error occurred while connecting to " + host + "_" + agentPort + " : " + ste);
			object = new JSONObject();
			object.put("Response_Code", "403");
			object.put("Response", "trs.timeout.error");
			st_logger.debug("returning from the attemptServerOperationAndReturnStatus with below : ");
			st_logger.debug("Response_Code", "403");
			st_logger.debug("Response", "trs.timeout.error");
		}

		// Reached only after one of the two catch branches.
		return object;


	}
	/**
	 * This method is used to prepare JSON response i.e. response code and set its value.
	 * @param responseCode
	 * @return JSONObject
	 * @throws JSONException
	 * @throws IOException
	 */
	private JSONObject prepareErrorResponse(int responseCode) throws JSONException, IOException {
		// Both fields carry the code as text, so 201 gives Response_Code "201" and Response "201";
		// the handler later replaces Response with a localized message.
		JSONObject object = new JSONObject();
		object.put("Response_Code",String.valueOf(responseCode));
		object.put("Response",String.valueOf(responseCode));
		return object;
	}

	/**
	 * Sends one of the agent operations and returns the agent's JSON reply, or a built object when
	 * the reply is not JSON or a check fails; connection errors are not caught here and reach the
	 * caller.
	 */
	public JSONObject attemptServerOperationAndReturnStatus(String server, String host, String serverType, String agentPort, String serverOperation) throws IOException, JSONException {
		JSONObject object = null;
		boolean preConditionChangeFailed = false;
		st_logger.debug("Entering attemptServerOperationAndReturnStatus for " + host + " attempting to connect to agent");

		String service_Name = sscCache.getLicenseServerServiceName(server);
		st_logger.debug("The service Name in attemptServerOperationAndReturnStatus : " + service_Name);
		// Unlike the import method, an empty service name blocks only ServerStart and ServerStop
		// here; the reporting operations and re-read still proceed.
		if((serverOperation.equalsIgnoreCase("ServerStart") ||
			serverOperation.equalsIgnoreCase("ServerStop")) &&
				service_Name != null && service_Name.length() == 0) {
			st_logger.info("Attempt to Do operation Failed : " + serverOperation);
				JSONObject returnedJSONForError = new JSONObject();
				returnedJSONForError.put("Response_Code", "405");
				returnedJSONForError.put("Response", "agent.service.notset");
			return returnedJSONForError;
			}

		URL urlConnector = null;
		// The operation picks the agent path, ignoring case; an operation with no branch,
		// LicenseImport included, leaves the URL null and leads to the IOException below.
		if(serverOperation.equalsIgnoreCase("ServerStart")) {
			urlConnector = new URL("http://" + host + ":" + agentPort + "/rclagent/agent/startLicenseServer");
		} else if(serverOperation.equalsIgnoreCase("ServerStop")) {
			urlConnector = new URL("http://" + host + ":" + agentPort + "/rclagent/agent/stopLicenseServer");
		} else if(serverOperation.equalsIgnoreCase("ServerReread")) {
			urlConnector = new URL("http://" + host + ":" + agentPort + "/rclagent/agent/reReadLicenseServer");
		} else if(serverOperation.equalsIgnoreCase("startReporting")) {
			urlConnector = new URL("http://" + host + ":" + agentPort + "/rclagent/agent/startReporting");
		} else if(serverOperation.equalsIgnoreCase("stopReporting")) {
			urlConnector = new URL("http://" + host + ":" + agentPort + "/rclagent/agent/stopReporting");
		//Check if needs Resuming and then return appropriate true/false
		JSONObject serverStatusResponse = serverStatusProvider.fetchServerDetailsAndReturnStatus(server, host, "RLKS", Integer.parseInt(agentPort));
		// For stopReporting the URL is set first, then the status is fetched with type RLKS; if
		// paused reporting cannot be resumed, the flag stops the request and 404 trs.stop.failed
		// is returned. The nested call uses resumeReporting, so it cannot recurse again.
		if (!checkPreRequisitesForRemoveReporting(serverStatusResponse)) {
					st_logger.error("Cannot remove reporting as pre-condition check failed for server =>" + server);
					preConditionChangeFailed = true;
				}
		} else if(serverOperation.equalsIgnoreCase("pauseReporting")) {
			urlConnector = new URL("http://" + host + ":" + agentPort + "/rclagent/agent/pauseReporting");
		} else if(serverOperation.equalsIgnoreCase("resumeReporting")) {
			urlConnector = new URL("http://" + host + ":" + agentPort + "/rclagent/agent/resumeReporting");
		}

		if (urlConnector == null) {
			throw new IOException("URLConnector is null");
		}

		// The connection is opened in both flag states but used only when the pre-check passed.
		HttpURLConnection licenseServerConnection = (HttpURLConnection) urlConnector.openConnection();



		if (licenseServerConnection == null) {
			throw new IOException("Connection is null");
		}

		// The timeouts are read again from the environment with the same seconds-to-milliseconds
		// conversion used by the import method.
		serverConnectTimeout = new Integer(environment.getProperty("LICENSE_SERVER_CONNECT_TIMEOUT")).intValue() * 1000;
		st_logger.debug("The timeout in seconds for establishing Agent connection is :- " + serverConnectTimeout + ".");

		serverReadTimeout = new Integer(environment.getProperty("LICENSE_SERVER_READ_TIMEOUT")).intValue() * 1000;

		st_logger.debug("The timeout in seconds for fetching server details from the Agent is :- " + serverReadTimeout + ".");

		if (!preConditionChangeFailed) {

				// encryptCall runs before the timeouts are set, so the timeouts apply to the
				// connection it returns.
				licenseServerConnection = (HttpURLConnection)EncryptionUtils.encryptCall(licenseServerConnection);

				licenseServerConnection.setConnectTimeout(serverConnectTimeout);
				licenseServerConnection.setDoOutput(true);
				licenseServerConnection.setReadTimeout(serverReadTimeout);
				// This call sends the request; a connection failure or a timeout here throws
				// IOException to the caller instead of producing a JSON result.
				Integer responseCodeOfCommand = licenseServerConnection.getResponseCode();
				st_logger.debug("Response From Header: " + responseCodeOfCommand);
				BufferedReader streamReader = null;

				try {

					// getInputStream throws for an error status, so the error stream is read
					// instead and the agent's error body is kept.
					streamReader = new BufferedReader(new InputStreamReader(licenseServerConnection.getInputStream()));

				} catch(Exception e) {

					streamReader = new BufferedReader(new InputStreamReader(licenseServerConnection.getErrorStream()));

				}

				StringBuffer jsonObjectBuilder = new StringBuffer();
				String line;
				// readLine drops line breaks, so the body is joined into one line before parsing.
				while((line = streamReader.readLine()) != null) {

					jsonObjectBuilder.append(line);

				}
				streamReader.close();

				st_logger.debug("Incoming message from agent: " + jsonObjectBuilder.toString());


				try {


					// A startReporting reply that contains AgentHostname is cut at its first '&',
					// and only the part before it is parsed, so {"AgentHostname":"h1"}&rest keeps
					// just the JSON.
					if (serverOperation.equalsIgnoreCase("startReporting") && jsonObjectBuilder.toString().contains("AgentHostname")){

						// Keep only the JSON part that precedes the first '&'
						String strResponse= jsonObjectBuilder.toString() ;
						strResponse= strResponse.substring(0, strResponse.indexOf("&"));
						st_logger.debug(strResponse);
						// The buffer is rebuilt from the trimmed text so that the fallback below
						// reports only the trimmed part.
						jsonObjectBuilder = new StringBuffer();
						jsonObjectBuilder.append(strResponse);
						object = new JSONObject(strResponse);

					}
					else {

						object = new JSONObject(jsonObjectBuilder.toString());
				}

				}catch(JSONException e) {
					// A body that is not JSON is kept as text, with the HTTP status as its code: a
					// plain OK with 200 gives Response_Code "200" and Response "OK".
					object = new JSONObject();
					object.put("Response_Code", responseCodeOfCommand.toString());
					object.put("Response", jsonObjectBuilder.toString());
					st_logger.debug("Response =>"	+ jsonObjectBuilder.toString());
					st_logger.debug("Response_Code =>"	+ responseCodeOfCommand.toString());

				}

				st_logger.info("Exiting attemptServerOperationAndReturnStatus for " + host);
				return object;
		} else {
			st_logger.info("Attempt to Resume and Remove for RCLAgent at " + host + " failed.");
			// Built when the stopReporting pre-check fails; no request has been sent to the
			// stopReporting endpoint.
			JSONObject returnedJSONForError = new JSONObject();
			returnedJSONForError.put("Response_Code", "404");
			returnedJSONForError.put("Response", "trs.stop.failed");
			return returnedJSONForError;
		}
	}
}
