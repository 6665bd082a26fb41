/*
 * Handles the request that adds a managed license server. doGet validates and decodes the Name,
 * Type, Host and Port parameters, lets storeAgentPassword store any new agent password, then sends
 * the agent at that host and port an "Add" status request. An error word from the agent becomes a
 * 500 status with an ErrorMessage JSON. Any other reply is split on "===" into a JSON record,
 * which a background UpdateLocalServerMetadata thread receives before the client gets a copy with
 * the type localized. The finally block writes jsonResponse as UTF-8 plain text whichever branch
 * ran.
 */
package com.ibm.rcl.serverAdmin;

import com.ibm.rcl.reporting.security.AESEncryption;
import com.ibm.rcl.utilities.ARTUtilities;
import com.ibm.rcl.utilities.AgentCommunication;
import com.ibm.rcl.utilities.GetResourcesFromBundles;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.hc.client5.http.HttpHostConnectException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/serverAdmin/servlets/AddServer")
public class AddServer extends HttpServlet
{
	private static final long serialVersionUID = -1070293347484309543L;
	private static final Logger st_logger = LogManager.getLogger(AddServer.class);
	
	/**
	 * Stores the password of the agents' user ARTAdmin (one for all agents), as the other passwords are, where
	 * ARTUtilities.readPassword("Agent") reads it, and asks the agent at the given host and port for its status with
	 * it. Where that agent refuses it (answers "Unreachable"), the password stored before is put back, so that the
	 * other agents go on answering. A null or empty password leaves the stored one.
	 */
	static void storeAgentPassword(String strPassword, String strHost, String strPort, String strType) throws IOException
	{
		if (null != strPassword && !strPassword.isEmpty())
		{
			String strAgentFolder = ARTUtilities.homePath + File.separator + "Reports" + File.separator + "Agent" + File.separator;
			Path pathIV = Paths.get(strAgentFolder + "ARTAdmin_IV.bin");
			Path pathCipher = Paths.get(strAgentFolder + "ARTAdmin_Cipher.bin");
			// The old IV and cipher are read before they are overwritten so they can be written
			// back below. If either file does not exist yet, its value stays null and the new
			// password is kept whatever the agent answers.
			byte[] previousIV = Files.exists(pathIV) ? Files.readAllBytes(pathIV) : null;
			byte[] previousCipher = Files.exists(pathCipher) ? Files.readAllBytes(pathCipher) : null;
			ArrayList<byte[]> objCipher;
			try
			{
				// Any encryption failure is rethrown as IOException and leaves both files
				// unchanged. In doGet it reaches the outer catch, so the Add request is never
				// sent.
				objCipher = AESEncryption.getInstance("Agent", strAgentFolder + "ARTAdmin_KeyStore.bin").encrypt("Agent", strPassword);
			}
			catch (Exception ex)
			{
				throw new IOException(ex);
			}
			// The first list element is written as the IV and the second as the cipher. This
			// happens before the probe below, so the agent is asked only once the new password is
			// in place.
			Files.write(pathIV, objCipher.get(0));
			Files.write(pathCipher, objCipher.get(1));
			
			String agentResponse = null;
			try
			{
				// A Refresh request serves only as a probe. If it throws, the failure is logged at
				// debug level and agentResponse stays null, which keeps the new password; only the
				// exact reply "Unreachable" leads to the rollback.
				agentResponse = AgentCommunication.getInstance().executeRequest((short) 2, "https://" + strHost + ":" + strPort + "/iclagent/art/communication/GetServerStatus", "Type=Refresh;;;Agent=" + strType + ";;;Host=" + strHost);
			}
			catch (Exception ex)
			{
				st_logger.debug("The agent at " + strHost + ":" + strPort + " did not answer.", ex);
			}
			if ("Unreachable".equals(agentResponse) && null != previousIV && null != previousCipher)
			{
				st_logger.error("The agent at " + strHost + ":" + strPort + " refused the new agent password; the stored one is kept.");
				Files.write(pathIV, previousIV);
				Files.write(pathCipher, previousCipher);
			}
		}
	}
	
	@RequestMapping(method = RequestMethod.GET)
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
		String jsonResponse = null;
		
		try
		{
			//Validate all the parameters
			String serverName = null;
			String serverType = null;
			String serverHostname = null;
			String serverPort = null;
		
			// The name is validated while still encoded. Then any "%20" becomes a space and
			// URLDecoder decodes the rest, so a value that arrives as "A%20B%26C" leaves as "A
			// B&C". URLDecoder also turns "+" into a space.
			serverName = ARTUtilities.validateServerName(request.getParameter("Name"));
			// Decoding the name a second time
			serverName = serverName.replace("%20", " ");
			st_logger.trace(serverName);
			serverName = URLDecoder.decode(serverName, "UTF-8");
			st_logger.trace(serverName);
			serverType = ARTUtilities.validateServerType(request.getParameter("Type"));
			
			// The host is decoded, has "%20" replaced, is decoded again and only then validated,
			// so validateHostName sees the plain name. For example, "lic%252Dhost" becomes
			// "lic%2Dhost" and then "lic-host".
			serverHostname = URLDecoder.decode(request.getParameter("Host"), "UTF-8");
			// Decoding the host name a second time
			serverHostname = serverHostname.replace("%20", " ");
			st_logger.trace(serverHostname);
			serverHostname = URLDecoder.decode(serverHostname, "UTF-8");
			serverHostname = ARTUtilities.validateHostName(serverHostname);
			st_logger.trace(serverHostname);
			serverPort = ARTUtilities.validateAgentPort(request.getParameter("Port"));
			
			// Runs before the Add request below, so that request goes out after any new password
			// has been stored or rolled back.
			storeAgentPassword(request.getParameter("AgentPassword"), serverHostname, serverPort, serverType);
			
			//Constructing the URI for Agent communication
			String agentURI = null;
			
			agentURI = "https://" + serverHostname + ":" + serverPort + "/iclagent/art/communication/GetServerStatus";
			try
			{
				//Communication with the Agent
				String agentResponse = AgentCommunication.getInstance().executeRequest((short) 2, agentURI, "Type=Add;;;Agent=" + serverType + ";;;Host=" + serverHostname);
				st_logger.trace(agentResponse);
				
				//Server_Details :: Status===ServerPort===LicenseFile===LogFile
				//If the agent is reachable
				if( null != agentResponse && !agentResponse.equals("Unreachable") )
				{
					// No licenses have been imported
					if(agentResponse.equals("LicensesMissing"))
					{
						// Deleting the .recompute file
						Files.deleteIfExists(Paths.get(ARTUtilities.homePath + "/Reports/Agent/.recompute").normalize());
						
						response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
						jsonResponse = "{\"ErrorMessage\":\"" + GetResourcesFromBundles.GetResource(request.getLocale(),"licensesMissing") + "\"}";
					}
					else if(agentResponse.equals("Mismatch"))
					{
						response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
						jsonResponse = "{\"ErrorMessage\":\"" + GetResourcesFromBundles.GetResource(request.getLocale(),"server_type_mismatch") + "\"}";
					}
					else if(agentResponse.equals("AgentTypeMissing"))
					{
						response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
						// These three messages are fixed English text rather than resource bundle
						// entries, so they are not localized.
						jsonResponse = "{\"ErrorMessage\":\"Agent has been started "
								+ "without specifying a type.\"}";
					}
					else if(agentResponse.equals("LogFileMissing"))
					{
						response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
						jsonResponse = "{\"ErrorMessage\":\"Agent has been started "
								+ "without specifying a log file.\"}";
					}
					else if(agentResponse.equals("LicenseFileMissing"))
					{
						response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
						jsonResponse = "{\"ErrorMessage\":\"Agent has been started "
								+ "without specifying a license file.\"}";
					}
					else
					{
						// A detail reply has the form Status===ServerPort===LicenseFile===LogFile.
						// For "Running===27000===/opt/lic.dat===/var/log/lic.log" the record gets
						// the localized Running label, ServerPort 27000, LicenseFile /opt/lic.dat
						// and LogFile /var/log/lic.log.
						String[] detailsList = agentResponse.split("===");
						
						jsonResponse = "{\"Name\":\"<name>\",\"Type\":\"<type>\",\"Port\":\"<port>\",\"Host\":\"<host>\",\"Status\":\"<status>\",\"LogFile\":\"<logFile>\",\"LicenseFile\":\"<licenseFile>\",\"ServerPort\":\"<serverPort>\"}";
						// URLEncoder turns spaces into "+", which is changed back, so "A B&C" is
						// sent as "A B%26C"; the host gets the same treatment.
						jsonResponse = jsonResponse.replace("<name>", URLEncoder.encode(serverName, "UTF-8").replace("+", " "));
						jsonResponse = jsonResponse.replace("<type>", serverType);
						jsonResponse = jsonResponse.replace("<port>", serverPort);
						jsonResponse = jsonResponse.replace("<host>", URLEncoder.encode(serverHostname, "UTF-8").replace("+", " "));
						
						// An empty status maps to notApplicable, exactly "Running" to Running, and
						// any other word to Not_Running, all taken from the bundle for the request
						// locale.
						if(detailsList[0].isEmpty())
						{
							jsonResponse = jsonResponse.replace("<status>", GetResourcesFromBundles.GetResource(request.getLocale(),"notApplicable"));
						}
						else if(detailsList[0].equals("Running"))
						{
							jsonResponse = jsonResponse.replace("<status>",GetResourcesFromBundles.GetResource(request.getLocale(),"Running"));
						}
						else
						{
							jsonResponse = jsonResponse.replace("<status>", GetResourcesFromBundles.GetResource(request.getLocale(),"Not_Running"));
						}
						
						// A reply without any "===" splits into one element, and in that case the
						// three file and port fields are left empty.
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
						
						//Setting up the runnable class with the response
						UpdateLocalServerMetadata updateMetadata = null;
						// The thread gets the record with the raw type value and "Add" as its
						// action. It is started and not joined, so the response is written without
						// waiting for the metadata update.
						updateMetadata = new UpdateLocalServerMetadata(jsonResponse, "Add");
						
						//Creating the thread object
						Thread threadUpdate = new Thread(updateMetadata);
						//Running the update in the background
						threadUpdate.start();
						
						// String.replace swaps every occurrence of the type text in the JSON for
						// its localized label. Only the client copy changes, since the thread
						// already holds its own string.
						jsonResponse = jsonResponse.replace(serverType, GetResourcesFromBundles.GetResource(request.getLocale(),serverType));
					}
				}
				else
				{
					response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					jsonResponse = "{\"ErrorMessage\":\"" + GetResourcesFromBundles.GetResource(request.getLocale(),"server_not_reachable") + "\"}";
				}
			}
			catch(URISyntaxException use)
			{
				st_logger.error(use.getMessage());
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				jsonResponse = "{\"ErrorMessage\":\"" + GetResourcesFromBundles.GetResource(request.getLocale(),"server_not_reachable") + "\"}";
			}
			catch(UnknownHostException uhe)
			{
				st_logger.error(uhe.getMessage());
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				jsonResponse = "{\"ErrorMessage\":\"" + GetResourcesFromBundles.GetResource(request.getLocale(),"server_not_reachable") + "\"}";
			}
			catch(HttpHostConnectException hhce)
			{
				st_logger.error(hhce.getMessage());
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				jsonResponse = "{\"ErrorMessage\":\"" + GetResourcesFromBundles.GetResource(request.getLocale(),"server_not_reachable") + "\"}";
			}
			catch(Exception ex)
			{
				st_logger.error(ex.getMessage());
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				jsonResponse = "{\"ErrorMessage\":\"" + GetResourcesFromBundles.GetResource(request.getLocale(),"server_not_reachable") + "\"}";
			}
		}
		catch(Exception ex)
		{
			st_logger.error(ex.getMessage());
		}
		finally
		{
			//Setting the content type and passing the response to the
			//requesting http call
			response.setContentType("text/plain");
			response.setCharacterEncoding("UTF-8");
			
			st_logger.trace(jsonResponse);
			
			OutputStream objServletResponseStream = response.getOutputStream();
			objServletResponseStream.write(jsonResponse.getBytes("UTF-8"), 0, jsonResponse.getBytes("UTF-8").length);
			objServletResponseStream.close();
		}
    }
}
