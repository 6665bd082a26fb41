/*
 * Runs admin operations on a license server through its agent over HTTP. service reads and
 * validates the Name, Host, Type, Port and Operation parameters and checks the host/port pair with
 * assertIfRefreshParamsSupplied. It then either uploads a license file through
 * attemptLicenseImportAndReturnStatus or calls one of the agent's start, stop, re-read or
 * reporting endpoints through attemptServerOperationAndReturnStatus. Both paths build a JSONObject
 * with Response_Code and Response. service turns Response into localized text from resource
 * bundles, adds an Operation label, and writes the result as JSON, or inside an HTML textarea for
 * imports. Timeouts and the upload limit are read from the Spring Environment on each request and
 * kept in shared instance fields.
 */
package com.ibm.rcl.serverAdmin;

import com.ibm.rcl.data.pull.AgentData;
import com.ibm.rcl.data.pull.ReportingException;
import com.ibm.rcl.serverAdmin.exception.LicenseFileReadTimedOutException;
import com.ibm.rcl.serverAdmin.exception.LicenseFileTooBigException;
import com.ibm.rcl.serverAdmin.util.EncryptionUtils;
import com.ibm.rcl.serverAdmin.util.LicenseServerOperationUtils;
import com.ibm.rcl.utilities.ARTUtilities;
import com.ibm.rcl.utilities.GetResourcesFromBundles;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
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
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping(value="/serverAdmin/servlets/LicenseServerOperation")
public class LicenseServerOperationService extends HttpServlet
{

    /**
     * Supplies LICENSE_SERVER_CONNECT_TIMEOUT, LICENSE_SERVER_READ_TIMEOUT,
     * SERVER_ADMIN_FILEUPLOAD_SIZE and SERVER_ADMIN_FILEUPLOAD_TIMEOUT; each is read again on
     * every request that needs it, so a missing property fails that request through new
     * Integer(null) rather than failing at startup.
     */
    @Autowired 
    @Resource
    private Environment environment;
	
	private final static Logger st_logger = LogManager.getLogger(LicenseServerOperationService.class);
	private static final long serialVersionUID = 1L;
	/**
	 * These are rewritten on each request and shared by every request this controller serves. The
	 * connect and read timeouts hold milliseconds (property seconds times 1000). The upload
	 * timeout is used as milliseconds as read. The maximum size counts 1 MiB read calls, not
	 * bytes.
	 */
	private Integer serverConnectTimeout, serverReadTimeout,serverFileUploadTimeout,serverFileUploadMaxSize;
	
	/**
	 * Gives the service name for a server; an empty string makes imports and server start/stop
	 * return 405 with the key agent.service.notset.
	 */
	@Autowired
    private ServerStatusCacheService sscCache;
	
	public static final String FAILED_WITH_EXCEPTION="failed_due_to_exception"; 
	/**
	 * Resource bundle keys passed to GetResourcesFromBundles for the messages sent when a license
	 * upload takes too long or is too large.
	 */
	public static final String FILEUPLOAD_TIMEDOUT="licenseImportFailed_file_uploadtimedout";
	public static final String FILEUPLOAD_BIG="licenseImportFailed_file_uploadsizebig";
   
  /**
     * Default constructor. 
     */
    public LicenseServerOperationService() {
		super();
    }
 
	/**
	 * Status starts as 200 and changes only to 400 when the host/port check fails. An empty
	 * parameter map writes no body. Any exception that escapes the inner handling is logged by the
	 * outer catch, and the body may then be empty or partial.
	 */
	@RequestMapping( method = { RequestMethod.GET,RequestMethod.POST })
	protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{		
		ServletOutputStream out =null;
		try 
		{
			st_logger.debug("Entering LicenseServerOperationService Servlet service to do some Operation");
			res.setContentType("application/json");			
			out = res.getOutputStream();
			res.setStatus(HttpServletResponse.SC_OK);
			Map<String, String[]>paramMap=req.getParameterMap();
			
			// Each parameter is taken at index [0] with no null check, so a request missing Name,
			// Host, Type, Port or Operation throws NullPointerException, which the outer catch
			// only logs.
			if (paramMap!=null && req.getParameterMap().size()>0 )
			{
			    // Name and Host are URL-decoded as UTF-8 before validation; Type, Port and
			    // Operation are validated as received.
			    String server = ARTUtilities.validateServerName(URLDecoder.decode(paramMap.get("Name")[0], "UTF-8"));
			    String host = ARTUtilities.validateHostName(URLDecoder.decode(paramMap.get("Host")[0], "UTF-8"));
			    String serverType = ARTUtilities.validateServerType(paramMap.get("Type")[0]);
			    String agentPort = ARTUtilities.validateAgentPort(paramMap.get("Port")[0]);
				String serverOperation=ARTUtilities.validateOperationType(paramMap.get("Operation")[0]);
				
				JSONObject serverOperationStatusObj = null;

				// Goes ahead only when LicenseServerOperationUtils confirms the host and port;
				// otherwise the response is a 400 with no body.
				if(assertIfRefreshParamsSupplied(host.toString(),agentPort.toString(),serverType))
				{
					st_logger.debug("Entering LicenseServerOperationService Servlet to do "+serverOperation+" for "+host);
					
					try 
					{
						if(serverOperation.equalsIgnoreCase("LicenseImport"))
						{
							// The import result goes back inside an HTML textarea, so the type
							// changes to text/html; every other operation keeps application/json.
							res.setContentType("text/html");
							Part filePart= null;
							
							filePart=ARTUtilities.validateFilePart(req.getPart("file"));
							// Restart is sent to the agent as "false" unless a validated restart
							// parameter is present.
							String serverRestart ="false";
							String restart=ARTUtilities.validateRestartStatus( req.getParameter("restart")); ;
							if (restart!=null)
							{
								serverRestart = restart;
							}
							serverOperationStatusObj = attemptLicenseImportAndReturnStatus(server.toString(),host.toString(), agentPort, filePart,serverRestart);
						}
						else
						{
							serverOperationStatusObj = attemptServerOperationAndReturnStatus(server.toString(),host.toString(),serverType,agentPort, serverOperation);
						}
						String agentResponse = null;
						// getString throws JSONException when the result has no Response key; the
						// catch below fills Response in for server start and stop only.
						try 
						{
							agentResponse = serverOperationStatusObj.getString("Response");
							st_logger.debug("From JSON Response = "+agentResponse);
						}
						catch (JSONException e)
						{
							// For any other operation without a Response key, agentResponse stays
							// null and the object is sent without Response. getInt is called
							// before has(), so an object with neither key throws here and ends in
							// the generic catch below. Example: ServerStart with Response_Code 412
							// gets the localized name of "ServerStart" as Response.
							if (serverOperation.equalsIgnoreCase("ServerStart") || serverOperation.equalsIgnoreCase("ServerStop"))
							{
								st_logger.debug("Response code for server start/stop = "+serverOperationStatusObj.getInt("Response_Code"));
								if (serverOperationStatusObj.has("Response_Code") && ((serverOperationStatusObj.getInt("Response_Code") == 200) || (serverOperationStatusObj.getInt("Response_Code") == 201) || (serverOperationStatusObj.getInt("Response_Code") == 412)))
								{
									serverOperationStatusObj.put("Response", getLicenseServerOperationName(serverOperation,req));
									agentResponse = null;
								}
								else
								{
									serverOperationStatusObj.put("Response", GetResourcesFromBundles.GetResource(req.getLocale(),getLicenseServerOperationFailedKeys(serverOperation,req)));
									st_logger.error("Error Occured => "+GetResourcesFromBundles.GetResource(Locale.ENGLISH,getLicenseServerOperationFailedKeys(serverOperation,req)));
									agentResponse = null;
								}
							}
						}
						// agentResponse is used as a bundle key, for example "trs.start.success",
						// "trs.timeout.error", "agent.service.notset", or the status code text
						// that prepareErrorResponse sets for imports.
						if (agentResponse != null)
						{
							String returnedPropertyValue = null;
							st_logger.debug("Checking Agent response as key = "+agentResponse);
							// These four checks only log; they do not change the result sent back.
							if (serverOperation.equalsIgnoreCase("startReporting") && agentResponse.equals("trs.start.success"))
							{
								st_logger.debug("Reporting started on agent. Start on ART.");
							}
							if (serverOperation.equalsIgnoreCase("resumeReporting") && agentResponse.equals("trs.resume.success"))
							{
								st_logger.debug("Reporting resumed on Agent. Resume on ART.");
							}
							if (serverOperation.equalsIgnoreCase("pauseReporting") && agentResponse.equalsIgnoreCase("trs.pause.success"))
							{
								st_logger.debug("Pause reporting on Agent is successful. Stop pulling data from agent.");
							}
							if (serverOperation.equalsIgnoreCase("stopReporting") && agentResponse.equals("trs.stop.success"))
							{
								st_logger.info("Stop reporting on Agent is successful. Stop pulling data and remove data from DB.");
							}
							try
							{
								// An agent reply that is not a bundle key, such as a raw body,
								// makes GetResource throw MissingResourceException. The finally
								// block then picks a message based on the status code instead.
								returnedPropertyValue = GetResourcesFromBundles.GetResource(req.getLocale(),agentResponse);
								st_logger.debug("Response for "+agentResponse+" ="+GetResourcesFromBundles.GetResource(Locale.ENGLISH,agentResponse));
								st_logger.debug("Checking Agent response as key = "+agentResponse+" returned value = "+returnedPropertyValue);
							} catch (MissingResourceException e)
							{
								st_logger.error("MissingResourceException triggered-> ",e);
							}
							finally
							{
								// Each branch replaces Response. Example: an import returns
								// Response "200" and Response_Code "200". If "200" is not a bundle
								// key, the lookup fails, the code matches 200, and Response
								// becomes the localized name of "LicenseImport".
								if (returnedPropertyValue != null)
								{
									serverOperationStatusObj.put("Response", returnedPropertyValue);
								}
								else if (serverOperationStatusObj.has("Response_Code") && (serverOperationStatusObj.getString("Response_Code").equalsIgnoreCase("200") || serverOperationStatusObj.getString("Response_Code").equalsIgnoreCase("201") || serverOperationStatusObj.getString("Response_Code").equalsIgnoreCase("412")))
								{
									serverOperationStatusObj.put("Response", getLicenseServerOperationName(serverOperation,req));
								}
								else
								{
									serverOperationStatusObj.put("Response", GetResourcesFromBundles.GetResource(req.getLocale(),getLicenseServerOperationFailedKeys(serverOperation,req)));
									st_logger.error("Error Occured => "+GetResourcesFromBundles.GetResource(Locale.ENGLISH,getLicenseServerOperationFailedKeys(serverOperation,req)));
								}
							}
						}
					}
					catch(FileNotFoundException e)
					{
						// Each catch builds a new object, dropping any partial result, so the
						// Operation label below is still added. FileNotFoundException and the
						// generic case both report 404 with the operation's failed key.
						serverOperationStatusObj = new JSONObject();
						
						st_logger.error("File Not Found exception thrown: ",e);
						st_logger.error("RCL_ADMIN_ERROR",e);
						serverOperationStatusObj.put("Response_Code", "404");
						serverOperationStatusObj.put("Response",  GetResourcesFromBundles.GetResource(req.getLocale(),getLicenseServerOperationFailedKeys(serverOperation,req)));
						st_logger.error("FileNotFoundException Occured => "+GetResourcesFromBundles.GetResource(Locale.ENGLISH,getLicenseServerOperationFailedKeys(serverOperation,req)));
						
					}catch(LicenseFileReadTimedOutException exec)
					{
						serverOperationStatusObj = new JSONObject();
						st_logger.error("LicenseFileReadTimedOutException occured =>",exec);
					    // A timed-out upload reports 408 with the FILEUPLOAD_TIMEDOUT message; a
					    // too-large file also reports 408 but with FILEUPLOAD_BIG.
					    serverOperationStatusObj.put("Response_Code", "408");
						serverOperationStatusObj.put("Response",  GetResourcesFromBundles.GetResource(req.getLocale(),FILEUPLOAD_TIMEDOUT));
						st_logger.error("LicenseFileReadTimedOutException Occured => "+GetResourcesFromBundles.GetResource(Locale.ENGLISH,FILEUPLOAD_TIMEDOUT));
						
					}catch(LicenseFileTooBigException excep)
					{
						serverOperationStatusObj = new JSONObject();
						st_logger.error("LicenseFileTooBigException occured =>",excep);
					    serverOperationStatusObj.put("Response_Code", "408");
						serverOperationStatusObj.put("Response",  GetResourcesFromBundles.GetResource(req.getLocale(),FILEUPLOAD_BIG));
						st_logger.error("LicenseFileReadTimedOutException Occured => "+GetResourcesFromBundles.GetResource(Locale.ENGLISH,FILEUPLOAD_BIG));
						
					}
					catch(Exception e)
					{
						serverOperationStatusObj = new JSONObject();
						st_logger.error("Exception occured =>",e);
						serverOperationStatusObj.put("Response_Code", "404");
						serverOperationStatusObj.put("Response",  GetResourcesFromBundles.GetResource(req.getLocale(),getLicenseServerOperationFailedKeys(serverOperation,req)));
						st_logger.error("The "+getLicenseServerOperationName(serverOperation,req)+" caused an exception: ", e);
						st_logger.error("Exception Occured => "+GetResourcesFromBundles.GetResource(Locale.ENGLISH,getLicenseServerOperationFailedKeys(serverOperation,req)));
					}

					st_logger.debug("Operation type being set using key= Operation and value= "+getLicenseServerOperation(serverOperation,req));
					// The Operation label is plain English from getLicenseServerOperation and is
					// not localized.
					serverOperationStatusObj.put("Operation", getLicenseServerOperation(serverOperation,req));
					if(serverOperation.equalsIgnoreCase("LicenseImport")){
						// The JSON is escaped so that it stays text inside the element, and it can
						// be read back from the textarea with id 'textarea'.
						out.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\"><html><body><textarea id='textarea'>"+escapeHtmlText(serverOperationStatusObj.toString())+"</textarea></body></html>");
					}else{
						out.print(serverOperationStatusObj.toString());
					}
					
					st_logger.info("Exiting LicenseServerOperationService Servlet Servlet to do "+serverOperation+" for "+host);
				}	
				else
				{
					st_logger.error("Exiting LicenseServerOperationService with Error due to insufficient parameters or invalid parameters for :"+host);
					res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				}
			}
			else
			{
				st_logger.info("Exiting AdminServices Servlet service to get master ServerStatus");
			} 
			// Reached only when no exception escaped; the finally block below closes the stream on
			// every path.
			out.flush();
		} 
		catch (Exception e) 
		{
			st_logger.error("RCL_ADMIN_ERROR",e);
		}
		finally
		{
			if (out != null)
			{
				out.close();
		    }
		}
	}
	
	/**
	 * Escapes text for placement inside an HTML element body; null gives an empty string. Example:
	 * x<y & z becomes x&lt;y &amp; z. Quotes are left unchanged.
	 */
	private static String escapeHtmlText(String text)
	{
		if (text == null)
		{
			return "";
		}
		// '&' must be replaced first; doing it later would turn the '&' of the added "&lt;" and
		// "&gt;" into "&amp;lt;" and "&amp;gt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	/**
	 * Uses the operation string itself as the bundle key, so "ServerStart" looks up the key
	 * ServerStart; null gives null.
	 */
	private String getLicenseServerOperationName(String operation, HttpServletRequest request)
	{
		if(operation!=null)
		{
			return GetResourcesFromBundles.GetResource(request.getLocale(),operation);
		}
			return null;
	}
	
	/**
	 * Maps an operation to the English label sent as Operation. pauseReporting is labelled "stop
	 * Reporting" and stopReporting "remove Reporting". An unknown operation is returned unchanged,
	 * and null gives null.
	 */
	private String getLicenseServerOperation(String operation, HttpServletRequest request)
	{
		if(operation!=null)
		{
			if(operation.equalsIgnoreCase("ServerStart"))
			{
				return "license server start";
			}
			else if(operation.equalsIgnoreCase("ServerStop"))
			{
				return "license server stop";
			}
			else if(operation.equalsIgnoreCase("ServerReread"))
			{
				return "license server re-read";
			}
			else if(operation.equalsIgnoreCase("startReporting"))
			{
				return "start Reporting";
			}
			else if(operation.equalsIgnoreCase("stopReporting"))
			{
				return "remove Reporting";
			}
			else if(operation.equalsIgnoreCase("pauseReporting"))
			{
				return "stop Reporting";
			}
			else if(operation.equalsIgnoreCase("resumeReporting"))
			{
				return "resume Reporting";
			}
			else if(operation.equalsIgnoreCase("LicenseImport")) 
			{
				return "license file import";
			}
			else
			{
				return operation;
			}
		}
			return null;
	}
	
	/**
	 * Maps an operation to the bundle key of its failure message. ServerReread returns the same
	 * text as its label, and an unknown operation is returned as its own key.
	 */
	private String getLicenseServerOperationFailedKeys(String operation, HttpServletRequest request)
	{
		if(operation!=null)
		{
			if(operation.equalsIgnoreCase("ServerStart"))
			{
				return "ServerStartFailed";
			}
			else if(operation.equalsIgnoreCase("ServerStop"))
			{
				return "ServerStopFailed";
			}
			else if(operation.equalsIgnoreCase("ServerReread"))
			{
				return "license server re-read";
			}
			else if(operation.equalsIgnoreCase("startReporting"))
			{
				return "startReportingFailed";
			}
			else if(operation.equalsIgnoreCase("stopReporting"))
			{
				return "stopReportingFailed";
			}
			else if(operation.equalsIgnoreCase("pauseReporting"))
			{
				return "pauseReportingFailed";
			}
			else if(operation.equalsIgnoreCase("resumeReporting"))
			{
				return "resumeReportingFailed";
			}
			else if(operation.equalsIgnoreCase("LicenseImport")) 
			{
				return "licenseImportFailed";
			}
			else
			{
				return operation;
			}
		}
			return null;
	}
	/**
	 * Returns 405 with agent.service.notset only when the cached service name is the empty string;
	 * a null name lets the import go ahead. A null file part returns a 500 result. Otherwise it
	 * reads the file into memory within the configured limits and posts a form to the agent's
	 * LicenseImport endpoint. Only the HTTP status is mapped into the result; the agent's body is
	 * not read.
	 */
	private JSONObject attemptLicenseImportAndReturnStatus(String server, String host, String agentPort,Part importFile,String restart )
			throws IOException, JSONException, LicenseFileReadTimedOutException, LicenseFileTooBigException
	{
		String service_Name = sscCache.getLicenseServerServiceName(server);
		st_logger.debug("The service Name in attemptServerOperationAndReturnStatus : "+service_Name);
		if(service_Name != null && service_Name.length() == 0){
			st_logger.info("Attempt to Do operation Failed.");
			JSONObject returnedJSONForError = new JSONObject();
			returnedJSONForError.put("Response_Code", "405");
			returnedJSONForError.put("Response", "agent.service.notset");
			return returnedJSONForError;
		}
		
		if(importFile ==null){
			
			return prepareErrorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}

		JSONObject object = null;
		st_logger.debug("Entering attemptLicenseImportAndReturnStatus for " + host+" attempting to connect to agent");


		URL urlConnector = null;
		HttpURLConnection licenseServerConnection = null;

		String licenseFileContent = extractFileFromPart(importFile);
		// getFileName returns null when no filename attribute is found; URLEncoder.encode then
		// throws NullPointerException, which service reports as a generic 404 failure.
		String fileName = getFileName(importFile);
		String licenseFileName=fileName;
		String []inputData = new String[3];
		inputData[0]=URLEncoder.encode(licenseFileName,"UTF-8");
		inputData[1]=URLEncoder.encode(licenseFileContent,"UTF-8");
		inputData[2]=URLEncoder.encode(restart,"UTF-8");
		
		// The agent is reached over plain http at host:agentPort; the connection is passed through
		// EncryptionUtils.encryptCall after its timeouts are set, and the returned object is used
		// from then on.
		urlConnector = new URL("http://" + host + ":" + agentPort+ "/rclagent/agent/LicenseImport");
		
		// The property is in seconds, for example 5 becomes 5000 ms; if it is missing, new
		// Integer(null) throws NumberFormatException.
		serverConnectTimeout=new Integer(environment.getProperty("LICENSE_SERVER_CONNECT_TIMEOUT"))*1000;
		
		st_logger.debug("The timeout in seconds for establishing Agent connection is :- "+serverConnectTimeout+".");
		
		// Uploads use a fixed 60 s read timeout instead of LICENSE_SERVER_READ_TIMEOUT, which the
		// other operations use.
		serverReadTimeout=60000;

		licenseServerConnection = (HttpURLConnection) urlConnector.openConnection();

		licenseServerConnection.setConnectTimeout(serverConnectTimeout);
		licenseServerConnection.setDoOutput(true);
		licenseServerConnection.setDoInput(true);
		licenseServerConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		licenseServerConnection.setReadTimeout(serverReadTimeout);
		
		licenseServerConnection = (HttpURLConnection) EncryptionUtils.encryptCall(licenseServerConnection);
		
		
		// Calling getOutputStream with doOutput set makes HttpURLConnection send the request as a
		// POST.
		DataOutputStream dataOutputStream = new DataOutputStream(licenseServerConnection.getOutputStream());
       
		// The values are URL-encoded before validation, so they contain only ASCII and writeBytes,
		// which keeps just the low byte of each char, sends them intact. Example body:
		// fileName=lic.dat&fileContent=...&restart=false.
		String content = "fileName=" + ARTUtilities.validateFileName(inputData[0])
	 				   + "&fileContent="+ ARTUtilities.validateFileName(inputData[1])
	 				   + "&restart="+ ARTUtilities.validateRestartStatus(inputData[2]);
        
		dataOutputStream.writeBytes(content);

		dataOutputStream.flush();

		dataOutputStream.close();
		
		// getResponseCode sends the request and waits up to the read timeout; a timeout or
		// connection error here propagates to service and is reported as 404.
		int responseCodeOfCommand = licenseServerConnection.getResponseCode();
		object = prepareErrorResponse(responseCodeOfCommand);

		st_logger.debug("Response From Header: "+responseCodeOfCommand);

		return object;
	}

	/**
	 * Used for successful imports as well as failures: both fields get the status code as text, so
	 * 200 gives Response_Code "200" and Response "200".
	 */
	private JSONObject prepareErrorResponse(int responseCode) throws JSONException, IOException {
		JSONObject object = new JSONObject();
		object.put("Response_Code", String.valueOf(responseCode));
		object.put("Response", String.valueOf(responseCode));
		return object;
	}

    /*
     * Creates a connection to agent and sends requests to alter the state of license server
     */
	public JSONObject attemptServerOperationAndReturnStatus(String server, String host,String serverType, String agentPort, String serverOperation ) throws IOException, JSONException, ReportingException
	{
		JSONObject object = null;
		st_logger.debug("Entering attemptServerOperationAndReturnStatus for " + host+" attempting to connect to agent");
		
		String service_Name = sscCache.getLicenseServerServiceName(server);
		st_logger.debug("The service Name in attemptServerOperationAndReturnStatus : "+service_Name);
		// Goes ahead unless the operation is ServerStart or ServerStop and the service name is the
		// empty string. Example: ServerStop with "" returns 405, but startReporting with "" still
		// calls the agent.
		if((!serverOperation.equalsIgnoreCase("ServerStart") && !serverOperation.equalsIgnoreCase("ServerStop")) || (service_Name==null || service_Name.length()!=0))
		{
			URL urlConnector = null;
			if (serverOperation.equalsIgnoreCase("ServerStart")) {
				urlConnector = new URL("http://" + host + ":" + agentPort + "/rclagent/agent/startLicenseServer");
			} else if (serverOperation.equalsIgnoreCase("ServerStop")) {
				urlConnector = new URL("http://" + host + ":" + agentPort + "/rclagent/agent/stopLicenseServer");
			} else if(serverOperation.equalsIgnoreCase("ServerReread")){
				urlConnector = new URL("http://" + host + ":" + agentPort + "/rclagent/agent/reReadLicenseServer");
			} else if (serverOperation.equalsIgnoreCase("startReporting"))
			{
				urlConnector = new URL("http://" + host + ":" + agentPort + "/rclagent/agent/startReporting");
				// The precondition checks run after the URL is chosen and before any connection. A
				// ReportingException propagates to service, which reports 404 with the failed key.
				checkPreqStartReporting(host,agentPort);
			} else if (serverOperation.equalsIgnoreCase("stopReporting"))
			{
				urlConnector = new URL("http://" + host + ":" + agentPort + "/rclagent/agent/stopReporting");
				checkPreqRemoveReporting(host,agentPort);
			} else if (serverOperation.equalsIgnoreCase("pauseReporting"))
			{
				urlConnector = new URL("http://" + host + ":" + agentPort + "/rclagent/agent/pauseReporting");
				checkPreqPauseReporting(host,agentPort);
			} else if (serverOperation.equalsIgnoreCase("resumeReporting"))
			{
				urlConnector = new URL("http://" + host + ":" + agentPort + "/rclagent/agent/resumeReporting");
				checkPreqResumeReporting(host,agentPort);
			}
			// TODO else throw operation not supported exception.
			if (urlConnector == null)
			{
				// An operation matching none of the branches leaves urlConnector null; the
				// IOException becomes a 404 in service, with the operation string itself used as
				// the failed key.
				throw new IOException("URLConnector is null");
			}
			HttpURLConnection licenseServerConnection = (HttpURLConnection) urlConnector.openConnection();
			if (licenseServerConnection == null)
			{
				throw new IOException("Connection is null");
			}
			
			serverConnectTimeout=new Integer(environment.getProperty("LICENSE_SERVER_CONNECT_TIMEOUT"))*1000;
			st_logger.debug("The timeout in seconds for establishing Agent connection is :- "+serverConnectTimeout+".");
			
			// Like the connect timeout, this property is in seconds and is multiplied by 1000; a
			// missing value throws NumberFormatException.
			serverReadTimeout=new Integer(environment.getProperty("LICENSE_SERVER_READ_TIMEOUT"))*1000;
			st_logger.debug("The timeout in seconds for fetching server details from the Agent is :- "+serverReadTimeout+".");
			
			licenseServerConnection = (HttpURLConnection) EncryptionUtils.encryptCall(licenseServerConnection);
			// Here the timeouts are set on the connection returned by encryptCall, whereas the
			// import sets them before the call.
			licenseServerConnection.setConnectTimeout(serverConnectTimeout);
			licenseServerConnection.setDoOutput(true);
			licenseServerConnection.setReadTimeout(serverReadTimeout);
			
			Integer responseCodeOfCommand = null;
			BufferedReader streamReader = null;
	
			try 
			{
				// getResponseCode sends the request; the two timeout-related catches below return
				// 403 with trs.timeout.error without reading a body.
				responseCodeOfCommand = licenseServerConnection.getResponseCode();
				st_logger.debug("Response From Header: "+responseCodeOfCommand);
				streamReader = new BufferedReader(new InputStreamReader(licenseServerConnection.getInputStream()));
			}
			catch (ConnectException ce)
			{
			    st_logger.error("Connection time out error occurred while connecting to " + host + "_" + agentPort + " : " + ce);
			    object = new JSONObject();
			    object.put("Response_Code", "403");
				object.put("Response", "trs.timeout.error");
				st_logger.debug("returning from the attemptServerOperationAndReturnStatus with below : " );
				st_logger.debug("Response_Code", "403");
				st_logger.debug("Response", "trs.timeout.error");
			    return object;
			}
			catch (SocketTimeoutException ste)
			{
			    st_logger.error("Connection read time out error occurred while connecting to " + host + "_" + agentPort + " : " + ste);
			    st_logger.error("There are chances that the requested operation has been performed successfully on Agent.");
			    object = new JSONObject();
			    object.put("Response_Code", "403");
				object.put("Response", "trs.timeout.error");
				st_logger.debug("returning from the attemptServerOperationAndReturnStatus with below : " );
				st_logger.debug("Response_Code", "403");
				st_logger.debug("Response", "trs.timeout.error");
			    return object;
			}
			catch(Exception e)
			{
				// For status codes of 400 and above, HttpURLConnection.getInputStream throws
				// IOException, so the agent's body is read from the error stream instead.
				streamReader = new BufferedReader(new InputStreamReader(licenseServerConnection.getErrorStream()));
			}
			
			// Lines are joined without separators, so a multi-line reply is parsed as a single
			// string.
			StringBuffer jsonObjectBuilder = new StringBuffer();
			String line ;
			
			while ((line = streamReader.readLine()) != null)
			{
				jsonObjectBuilder.append(line);
			}
			
			streamReader.close();
									
			st_logger.debug("Incoming message from agent: " + jsonObjectBuilder.toString());
			
			try
			{
				if (serverOperation.equalsIgnoreCase("startReporting") && jsonObjectBuilder.toString().contains("AgentHostname"))
				{
					// Only keep the JSON part of the response, dropping everything from the first '&'.
					String strResponse = jsonObjectBuilder.toString();
					// When the body has no '&', indexOf gives -1 and substring throws
					// StringIndexOutOfBoundsException. The JSONException handler below does not
					// catch it, so it reaches service as a generic 404.
					strResponse = strResponse.substring(0, strResponse.indexOf("&"));
					st_logger.debug(strResponse);
					jsonObjectBuilder = new StringBuffer();
					jsonObjectBuilder.append(strResponse);
					object = new JSONObject(strResponse);
				}
				else
				{
					object = new JSONObject(jsonObjectBuilder.toString());
				}
				
			}
			catch (JSONException e)
			{
				// A body that is not JSON is wrapped with the HTTP code, and the raw text becomes
				// Response. Example: body OK with code 200; if OK is not a bundle key, service's
				// lookup fails and it falls back to the localized operation name because 200 is a
				// success code.
				object = new JSONObject();
				object.put("Response_Code", responseCodeOfCommand.toString());
				object.put("Response", jsonObjectBuilder.toString());
				st_logger.debug("Response =>" + jsonObjectBuilder.toString());
				st_logger.debug("Response_Code =>" + responseCodeOfCommand.toString());
			}
			
			st_logger.info("Exiting attemptServerOperationAndReturnStatus for " + host);
			return object;
		}
		else
		{
			// Reached only for ServerStart or ServerStop when the cached service name is the empty
			// string.
			st_logger.info("Attempt to Do operation Failed : "+serverOperation);
			JSONObject returnedJSONForError = new JSONObject();
			returnedJSONForError.put("Response_Code", "405");
			returnedJSONForError.put("Response", "agent.service.notset");
			return returnedJSONForError;
		}
	}
	
	/*
	 * Checks all preconditions for Start Reporting. If not met, throw ReportingException.
	 */
	private void checkPreqStartReporting(String host, String agentPort) throws ReportingException
	{
		st_logger.debug("Checking pre-requisites for start reporting.");
		AgentData ad = null;
		if (null != ad)
		{
			if (ad.getReportingStatus() == AgentData.ReportingStatus.REMOVED)
			{
				st_logger.error("Removing data for "+ad.getHostname_portnumber()+" agent. Try start reporting after data removed from DB.");
				// TODO Start separate thread for removing data.
			}
			throw new ReportingException("Reporting agent already exist with current status ="+ad.getReportingStatus().displayName());
		}
		// TODO add more checks for new host:port.
	}
	
	/*
	 * Checks preconditions for Pause Reporting; currently no checks are done.
	 */
	private void checkPreqPauseReporting(String host, String agentPort) throws ReportingException
	{
		// TODO If reporting process already stopped, throw exception here.
		// TODO If host port not matching;
	}
	
	/*
	 * Checks preconditions for Resume Reporting; currently no checks are done.
	 */
	private void checkPreqResumeReporting(String host, String agentPort) throws ReportingException
	{
		// TODO If reporting process already running, throw exception here.
	}
	/*
	 * Checks preconditions for Remove Reporting; currently no checks are done.
	 */
	private void checkPreqRemoveReporting(String host, String agentPort) throws ReportingException
	{
		// TODO If reporting process is running, show warning, notify user to stop it.
	}
	
	/**
	 * The result is whatever LicenseServerOperationUtils.checkHostPortExist reports for host and
	 * port, called with null as its first argument. Any exception it throws is logged and gives
	 * false, which service turns into a 400 response.
	 */
	private boolean assertIfRefreshParamsSupplied(String host, String port, String serverType)
	{
		boolean ret = true;
		
		if(host==null || host.length() == 0 || port==null || port.length() == 0 || serverType==null || serverType.length()==0)
		{
			ret = false;
		}
		
		try 
		{
			ret = LicenseServerOperationUtils.checkHostPortExist(null, host, port);
		}
		catch (Exception e) 
		{
			st_logger.error("Error in validating if license server exists.", e);
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * Reads the upload in 1 MiB reads into memory. Size is counted in reads, not bytes:
	 * loopCounter is compared before it is incremented, so with a limit of 5, six reads pass and
	 * the seventh throws LicenseFileTooBigException. A missing size property throws
	 * NumberFormatException.
	 */
	private String extractFileFromPart(Part importFile) throws IOException, LicenseFileReadTimedOutException, LicenseFileTooBigException{
		st_logger.debug("Entering extractFileFromPart for Import License");
		InputStream filecontent = null; 
		filecontent = importFile.getInputStream();
		int read = 0;
		byte[] bytes = new byte[1024*1024];
		long readStartTime = System.currentTimeMillis();
		
		OutputStream output = new ByteArrayOutputStream();
		try{
	
			serverFileUploadMaxSize=new Integer(environment.getProperty("SERVER_ADMIN_FILEUPLOAD_SIZE")); 		
			st_logger.debug("SERVER_ADMIN_FILEUPLOAD_SIZE"+serverFileUploadMaxSize+".");
			int loopCounter=0;
			
			while ((read = filecontent.read(bytes)) != -1) {
			 if(loopCounter++>serverFileUploadMaxSize) throw new LicenseFileTooBigException(); 
			 output.write(bytes, 0, read);
			 // Elapsed time is checked only after a read returns, so one blocked read is not cut
			 // short; the limit is counted from the start of the whole upload.
			 long currentReadTime = System.currentTimeMillis();
			 //In case parameter is not set, defaulting it to 10 sec.
			 
			 if(environment.getProperty("SERVER_ADMIN_FILEUPLOAD_TIMEOUT")!=null){
				  serverFileUploadTimeout =new Integer(environment.getProperty("SERVER_ADMIN_FILEUPLOAD_TIMEOUT")); 			
				 st_logger.debug("SERVER_ADMIN_FILEUPLOAD_TIMEOUT"+serverFileUploadTimeout+".");
				     if((currentReadTime - readStartTime) > serverFileUploadTimeout){
				      throw new LicenseFileReadTimedOutException();
				  }  
			 }
			else{
				     st_logger.error("SERVER_ADMIN_FILEUPLOAD_TIMEOUT not set in the configurations. Defaulting it to 30sec");
				     // With no SERVER_ADMIN_FILEUPLOAD_TIMEOUT set, the limit applied is 10000 ms.
				     if ((currentReadTime - readStartTime) > 10000){
				                 throw new LicenseFileReadTimedOutException();	
				      }
			}
			}
		}
		finally{
			// Both streams are closed on every exit, including the size and timeout exceptions.
			output.close();
			filecontent.close();
			
		}
		st_logger.debug("Exiting extractFileFromPart for Import License");
		// ByteArrayOutputStream.toString decodes the bytes with the platform default charset.
		return  output.toString();	
	}
	
	/**
	 * Splits the content-disposition header on ';' and returns the text after '=' in the first
	 * segment starting with "filename", trimmed and with quotes removed. Example: form-data;
	 * name="file"; filename="lic.dat" gives lic.dat. No match gives null; a missing header makes
	 * split throw NullPointerException.
	 */
	private String getFileName(Part part) {		
		 // The results of these two calls are not used; the loop below reads the header again.
		 part.getHeaderNames();
		 part.getHeader("content-disposition");
		 for (String content : part.getHeader("content-disposition").split(";")) {
		        if (content.trim().startsWith("filename")) {
		        	st_logger.debug("Finding file name for Import License =>"+content.substring(content.indexOf('=') + 1).trim().replace("\"", ""));
		            return content.substring(content.indexOf('=') + 1).trim().replace("\"", "");
		        }
		    }
		st_logger.debug("Failed to find file name for the provided part");
		return null;
	}
	
}
