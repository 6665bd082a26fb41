package com.ibm.rcl.serverAdmin;

import com.ibm.rcl.utilities.ARTUtilities;
import com.ibm.rcl.utilities.AgentCommunication;
import com.ibm.rcl.utilities.GetResourcesFromBundles;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.wink.json4j.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/serverAdmin/servlets/GetServerStatus")
public class GetServerStatusService extends HttpServlet
{
	private static final long serialVersionUID = 7696762259056266738L;
	private static final Logger st_logger = LogManager.getLogger(GetServerStatusService.class);

	@RequestMapping(method = RequestMethod.GET)
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		try
		{
			//Validate all the parameters
			String serverName = null;
			String serverType = null;
			String serverHostname = null;
			String serverPort = null;
			
			//Decoding the name to take care of spaces and other characters which are not to be passed as is.
			serverName = URLDecoder.decode(ARTUtilities.validateServerName(request.getParameter("Name")), "UTF-8");
			serverType = ARTUtilities.validateServerType(request.getParameter("Type"));
			serverHostname = ARTUtilities.validateHostName(URLDecoder.decode(request.getParameter("Host"), "UTF-8"));
			serverPort = ARTUtilities.validateAgentPort(request.getParameter("Port"));
			
			//This is to fetch the details for the specific server from the Agent
			String serverDetails = fetchAndParseAgentData(request, serverName, serverHostname, serverPort, serverType);
			
			//If the serverDetails are null
			if(null == serverDetails)
			{
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
			
			response.reset();
			//Setting the content type and passing serverDetails as a response to the
			//requesting http call
			response.setContentType("text/plain");
			response.setCharacterEncoding("UTF-8");
			
			OutputStream objServletResponseStream = response.getOutputStream();
			objServletResponseStream.write(serverDetails.getBytes("UTF-8"), 0, serverDetails.getBytes("UTF-8").length);
			objServletResponseStream.close();
			
			st_logger.trace(serverDetails);
		}
		catch(Exception ex)
		{
			st_logger.error(ex.getMessage(), ex);
		}
	}
	
	private String fetchAndParseAgentData(HttpServletRequest request, String serverName, String serverHostname, String serverPort, String serverType)
	{
		String jsonResponse = null;
		
		try
		{
			String agentURI = null;
			
			agentURI = "https://" + serverHostname + ":" + serverPort + "/iclagent/art/communication/GetServerStatus";
			
			// If this call throws, control reaches the catch below before jsonResponse is
			// assigned, so the method returns null.
			String agentResponse = AgentCommunication.getInstance().executeRequest((short) 2, agentURI, "Type=Refresh;;;Agent=" + serverType + ";;;Host=" + serverHostname);
			
			st_logger.trace(agentResponse);
			
			//Server_Details :: Status===ServerPort===LicenseFile===LogFile===ReportingStatus
			
			jsonResponse = "{\"Name\":\"<name>\",\"Type\":\"<type>\",\"Port\":\"<port>\",\"Host\":\"<host>\",\"ServerStatus\":\"<serverStatus>\",\"LogFile\":\"<logFile>\",\"LicenseFile\":\"<licenseFile>\",\"ServerPort\":\"<serverPort>\",\"ReportingStatus\":\"<reportingStatus>\"}";
			// The encoded name and host keep URLEncoder's "+" for spaces, so "A B" is sent as
			// "A+B".
			jsonResponse = jsonResponse.replace("<name>", URLEncoder.encode(serverName, "UTF-8"));
			jsonResponse = jsonResponse.replace("<type>", serverType);
			jsonResponse = jsonResponse.replace("<port>", serverPort);
			jsonResponse = jsonResponse.replace("<host>", URLEncoder.encode(serverHostname, "UTF-8"));
			
			//If server is not reachable
			if(null == agentResponse || agentResponse.equals("Not Running"))
			{
				jsonResponse = jsonResponse.replace("<serverStatus>", GetResourcesFromBundles.GetResource(request.getLocale(),"Server_Unreachable"));
				jsonResponse = jsonResponse.replace("<reportingStatus>", GetResourcesFromBundles.GetResource(request.getLocale(),"unknown"));
				jsonResponse = jsonResponse.replace("<licenseFile>", "");
				jsonResponse = jsonResponse.replace("<serverPort>", "");
				jsonResponse = jsonResponse.replace("<logFile>", "");
			}
			else if(agentResponse.equals("LicensesMissing"))
			{
				jsonResponse = jsonResponse.replace("<serverStatus>", GetResourcesFromBundles.GetResource(request.getLocale(),"licensesMissingError"));
				jsonResponse = jsonResponse.replace("<reportingStatus>", GetResourcesFromBundles.GetResource(request.getLocale(),"licensesMissingError"));
				jsonResponse = jsonResponse.replace("<licenseFile>", "");
				jsonResponse = jsonResponse.replace("<serverPort>", "");
				jsonResponse = jsonResponse.replace("<logFile>", "");
				st_logger.error("Licenses Missing. Import licenses first. Then restart ART.");
			}
			else
			{
				String[] detailsList = agentResponse.split("===");
				// A status of a single space counts as empty and maps to notApplicable.
				if(detailsList[0].isEmpty() || detailsList[0].equals(" ") )
				{
					jsonResponse = jsonResponse.replace("<serverStatus>",GetResourcesFromBundles.GetResource(request.getLocale(),"notApplicable"));
				}
				else if(detailsList[0].equals("Running"))
				{
					jsonResponse = jsonResponse.replace("<serverStatus>",GetResourcesFromBundles.GetResource(request.getLocale(),"Running"));
				}
				else
				{
					jsonResponse = jsonResponse.replace("<serverStatus>", GetResourcesFromBundles.GetResource(request.getLocale(),"Not_Running"));
				}
				
				// Reporting is the English "Running" for "true" and "Error" for any other value;
				// it is not taken from the bundle.
				jsonResponse = jsonResponse.replace("<reportingStatus>", detailsList[4].equals("true") ? "Running" : "Error");

				if(1 < detailsList.length)
				{
					jsonResponse = jsonResponse.replace("<licenseFile>", detailsList[2]);
					jsonResponse = jsonResponse.replace("<serverPort>", detailsList[1]);
					jsonResponse = jsonResponse.replace("<logFile>", detailsList[3]);
				}
				else
				{
					jsonResponse = jsonResponse.replace("<licenseFile>", "");
					jsonResponse = jsonResponse.replace("<serverPort>", "");
					jsonResponse = jsonResponse.replace("<logFile>", "");
				}
			}
		}
		catch(Exception ex)
		{
			st_logger.error(ex.getMessage(), ex);
		}
		
		return jsonResponse;
	}

	/**
	 * Asks the agent of one server for its status, as doGet does, and returns it as a record:
	 * Name, Host, Type and Port as given, Status ("Running", the agent's other status, or
	 * "License Unreachable" when the agent does not answer), ServerPort, LicenseFile, LogFile and
	 * Reporting ("Running" for "true", "Stopped" for "false", the agent's word otherwise, "Server
	 * Unreachable" when the agent does not answer, "Not Running" while licenses are missing).
	 */
	public JSONObject fetchServerDetailsAndReturnStatus(String server, String host, String servertypeFlex, int parseInt) {
		// The defaults are put first, so a failed agent request, a "Not Running" reply or a reply
		// with too few fields returns this record unchanged.
		JSONObject serverDetails = new JSONObject();
		try
		{
			serverDetails.put("Name", server);
			serverDetails.put("Host", host);
			serverDetails.put("Type", servertypeFlex);
			// Port is stored as a number, and every other field as a string.
			serverDetails.put("Port", parseInt);
			serverDetails.put("Status", "License Unreachable");
			serverDetails.put("ServerPort", "");
			serverDetails.put("LicenseFile", "");
			serverDetails.put("LogFile", "");
			serverDetails.put("Reporting", "Server Unreachable");

			String agentResponse = null;
			try
			{
				String agentURI = "https://" + host + ":" + parseInt + "/iclagent/art/communication/GetServerStatus";
				agentResponse = AgentCommunication.getInstance().executeRequest((short) 2, agentURI, "Type=Refresh;;;Agent=" + servertypeFlex + ";;;Host=" + host);
			}
			catch(Exception ex)
			{
				st_logger.debug("The agent at " + host + ":" + parseInt + " did not answer.", ex);
			}
			st_logger.trace(agentResponse);

			if(null != agentResponse && agentResponse.equals("LicensesMissing"))
			{
				serverDetails.put("Status", "LicensesMissing");
				serverDetails.put("Reporting", "Not Running");
			}
			else if(null != agentResponse && !agentResponse.equals("Not Running"))
			{
				String[] detailsList = agentResponse.split("===");
				// For "Running===27000===/opt/lic.dat===/var/log/lic.log===false" the record gets
				// Status Running, ServerPort 27000, both paths, and Reporting Stopped.
				if(5 <= detailsList.length)
				{
					// trim removes surrounding spaces, so a status of " " is stored as an empty
					// string.
					serverDetails.put("Status", detailsList[0].trim());
					serverDetails.put("ServerPort", detailsList[1]);
					serverDetails.put("LicenseFile", detailsList[2]);
					serverDetails.put("LogFile", detailsList[3]);
					serverDetails.put("Reporting", detailsList[4].equals("true") ? "Running" : detailsList[4].equals("false") ? "Stopped" : detailsList[4]);
				}
			}
		}
		catch(Exception ex)
		{
			st_logger.error(ex.getMessage(), ex);
		}
		return serverDetails;
	}
}
