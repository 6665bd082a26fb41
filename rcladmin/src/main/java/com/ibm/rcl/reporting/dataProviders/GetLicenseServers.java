/*
 * Returns the license servers known to the reporting database as a JSON array, with display names
 * taken from the server administration configuration. doGet unions the license_server table of
 * every schema reported by a pooled LicenseDataManager and turns each row into an object with
 * name, host_port and type. getUserDefinedDisplayName then edits that array in place: it drops
 * servers not listed in ManagedLicenseServers.json, gives listed ones their configured name and
 * replaces redundant servers by their nodes. The edited array is sent to the client as UTF-8 JSON.
 */
package com.ibm.rcl.reporting.dataProviders;

import com.ibm.rcl.data.DatabaseStatementType;
import com.ibm.rcl.data.LicenseDataManager;
import com.ibm.rcl.data.LicenseDataManagerPool;
import com.ibm.rcl.utilities.ARTUtilities;
import com.sun.rowset.CachedRowSetImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ListIterator;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping(value = { "/reporting/servlets/GetLicenseServers" })
public class GetLicenseServers extends HttpServlet
{
	private static final long serialVersionUID = 1L;

	// The logger
	private static final Logger st_logger = LogManager.getLogger(GetLicenseServers.class);
	
	// Reassigned on every request to the manager borrowed for that session; doGet hands it back by
	// key at the end.
	private static LicenseDataManager st_licenseDataManager;

    @RequestMapping(method = org.springframework.web.bind.annotation.RequestMethod.GET)
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException 
	{
		try
		{
			st_logger.trace("Entering the method");
	        
	        // The pool key is "Reporting" plus the session id. The same key is released after the
	        // try block, so the release also happens when an error sets status 500.
	        st_licenseDataManager = LicenseDataManagerPool.getInstance().getManager("Reporting"+request.getSession().getId());
	
	        // Constructing the UNION statement here	        
	        String[] listOfSchemas = st_licenseDataManager.getListOfSchemas();
	        
	        String strQuery = "";
	        // With schemas A and B the query becomes "select * from A.license_server  UNION select
	        // * from B.license_server  order by server_type, hostname_portnumber". UNION also
	        // drops rows that are identical across schemas, and the ORDER BY sorts the whole
	        // union.
	        for(int i=0; i<listOfSchemas.length; i++)
	        {
	        	strQuery += "select * from "+listOfSchemas[i]+".license_server ";
	        	if(i<listOfSchemas.length-1)
	        	{
	        		strQuery += " UNION ";
	        	}
	        }
	        strQuery += " order by server_type, hostname_portnumber ";
	        
        	st_licenseDataManager.setStatement(strQuery);
	        st_licenseDataManager.setStatementType(DatabaseStatementType.SELECT);
	
	        st_logger.debug("The query to be executed is as follows.");
	        st_logger.debug(strQuery);
	        
	        CachedRowSetImpl crsFromDatabase=(CachedRowSetImpl)st_licenseDataManager.execute();
	
	        // JSON Array to hold data from the database and then send it to client
			JSONArray jsonarrProcessedResponse = new JSONArray();
				        
	        // Check if we got some data from the database
	        if (null != crsFromDatabase)
	        {
				// The json object to hold License Server name
				JSONObject jsonobjLicenseServer;
				// Starting the loop
		        while(crsFromDatabase.next())
		        {
		        	// Get the server name
		        	// Prepare the json object
		        	// Add it to the array list
		        	jsonobjLicenseServer = new JSONObject();
		        	// Only these three columns reach the client. getUserDefinedDisplayName later
		        	// matches on hostname_portnumber and may overwrite license_server_name.
		        	jsonobjLicenseServer.put("license_server_name", crsFromDatabase.getString("license_server_name"));
		        	jsonobjLicenseServer.put("hostname_portnumber", crsFromDatabase.getString("hostname_portnumber"));
		        	jsonobjLicenseServer.put("server_type", crsFromDatabase.getString("server_type"));
		        	
					jsonarrProcessedResponse.add(jsonobjLicenseServer);
		        }// Ending the loop

		        if(null != jsonarrProcessedResponse.toString())
		        {
					st_logger.debug("The JSON with license servers without any user-defined license server names is as follows.");
					st_logger.debug(jsonarrProcessedResponse.toString());

		        	// Overwrite any user-defined server names
					getUserDefinedDisplayName(jsonarrProcessedResponse);

					st_logger.debug("The JSON with license servers with any user-defined license server names is as follows.");
					st_logger.debug(jsonarrProcessedResponse.toString());

					response.setHeader("Content-type", "text/json; charset=UTF-8");
					OutputStream osResponse = response.getOutputStream();
		            osResponse.write(jsonarrProcessedResponse.toString().getBytes("UTF-8"), 0, jsonarrProcessedResponse.toString().getBytes("UTF-8").length);
					osResponse.flush();
					osResponse.close();
					st_logger.debug("Ready to send the response back to the client.");
		        }
	        }// Response is not null
	        else
	        {
				st_logger.info("There has been no response from the database.");
	            st_logger.info("CRALUR0001I :- No license server data is available in the database.");
	        }
		}
		catch(JSONException jsone)
		{
			st_logger.error("A JSON error has occurred.");
			st_logger.error(jsone.getMessage(), jsone);
			// A JSON failure and any other failure both answer with status 500 and no body.
			response.setStatus(500);
		}
		catch (Exception e)
		{
			st_logger.error("An unknown error has occurred.");
			st_logger.error(e.getMessage(), e);
			response.setStatus(500);
		}
		
		LicenseDataManagerPool.getInstance().releaseManager("Reporting"+request.getSession().getId());

		st_logger.trace("Leaving the method");
	}
	
	// Edits the given array in place using ManagedLicenseServers.json. Any exception is logged and
	// the method returns, so the array keeps whatever changes were made before the failure; if the
	// file cannot be read, the database names stay as they are.
	private void getUserDefinedDisplayName(JSONArray jsonarrLicenseServersForReporting)
	{
		try
		{
			st_logger.trace("Entering the method");

	        String strPathToManagedServerFile = System.getProperty("RCLADMIN_HOME") + File.separator + "conf" + File.separator + "rcladmin" + File.separator + "ManagedLicenseServers.json";
	        st_logger.debug("The absolute path to the Managed License Server file is as follows.");
	        st_logger.debug(strPathToManagedServerFile);

			JSONArray jsonarrLicenseServersForServerAdmin = new JSONArray(FileUtils.readFileToString(new File(ARTUtilities.validateFilePath(strPathToManagedServerFile)), "UTF-8"));

			// Admin labels are rewritten to the database server type names by plain text
			// replacement on the serialized JSON. This works only where key and value appear
			// exactly as "ServerType":"RLKS", with no spaces.
			String strLicenseServersForServerAdmin = jsonarrLicenseServersForServerAdmin.toString();
			// RLKS
			strLicenseServersForServerAdmin = strLicenseServersForServerAdmin.replaceAll("\"ServerType\":\"RLKS\"", "\"ServerType\":\"FLEXLM_DEBUG\"");
			// RLKS Redundant
			strLicenseServersForServerAdmin = strLicenseServersForServerAdmin.replaceAll("\"ServerType\":\"RLKS Redundant\"", "\"ServerType\":\"FLEXLM_DEBUG\"");
			// CLM Server
			strLicenseServersForServerAdmin = strLicenseServersForServerAdmin.replaceAll("\"ServerType\":\"CLM Server\"", "\"ServerType\":\"JAZZ_FLOATING\"");
			// CLM AU Server
			strLicenseServersForServerAdmin = strLicenseServersForServerAdmin.replaceAll("\"ServerType\":\"CLM AU Server\"", "\"ServerType\":\"JAZZ_AUTHORIZED_USER\"");

			jsonarrLicenseServersForServerAdmin = new JSONArray(strLicenseServersForServerAdmin);

			// Check if the array is empty
			// If yes then no need to check about user-defined server names
			// Simply return
			if(null == jsonarrLicenseServersForServerAdmin || 0 == jsonarrLicenseServersForServerAdmin.length())
			{
				st_logger.info("No License server is currently configured under Server Administration.");
				st_logger.trace("Leaving the method");
				return;
			}

			// A ListIterator lets entries be removed and node records be inserted in the same pass
			// without index bookkeeping.
			ListIterator<JSONObject> lijsonarrLicenseServersForReporting = jsonarrLicenseServersForReporting.listIterator();
			JSONObject jsonobjCurrentServer;
			String strLicenseServerHostPortNumber;
			String strLicenseServerType;
			String strAdminLicenseServerHostPortNumber;
			String strAdminLicenseServerType;
			short shNoOfLicenseServersForServerAdmin;
			boolean bShouldWeRemoveThisServer;
			JSONArray jsonarrRedundant;
			JSONObject jsonobjLicenseServer;
			
			while (lijsonarrLicenseServersForReporting.hasNext())
			{
				jsonobjCurrentServer = lijsonarrLicenseServersForReporting.next();
				strLicenseServerHostPortNumber = jsonobjCurrentServer.getString("hostname_portnumber");
				strLicenseServerType = jsonobjCurrentServer.getString("server_type").trim();
				shNoOfLicenseServersForServerAdmin = (short) jsonarrLicenseServersForServerAdmin.length();

				// Initially set this as TRUE
				// When we find the server in the array list set it as FALSE
				// Later we will remove those servers which will have this flag as TRUE
				bShouldWeRemoveThisServer = true;
				
				// Linear search: the first admin entry whose Host and Port, joined by "_", equal
				// hostname_portnumber wins. For example, Host "lic1" and Port "27000" match
				// "lic1_27000".
				for (short shLoopCounter1=0; shLoopCounter1<shNoOfLicenseServersForServerAdmin; ++shLoopCounter1)
				{
					// Forming the HOSTNAME_PORTNUMBER
					strAdminLicenseServerHostPortNumber = ((JSONObject)jsonarrLicenseServersForServerAdmin.getIndex(shLoopCounter1)).getString("Host");
					strAdminLicenseServerHostPortNumber = strAdminLicenseServerHostPortNumber + "_" + ((JSONObject)jsonarrLicenseServersForServerAdmin.getIndex(shLoopCounter1)).getString("Port");

					strAdminLicenseServerType = ((JSONObject)jsonarrLicenseServersForServerAdmin.getIndex(shLoopCounter1)).getString("Type").trim();

					if(strLicenseServerHostPortNumber.equals(strAdminLicenseServerHostPortNumber))
					{
						// Check if this is a Redundant server
						// If yes we need to display the node names instead of the license server name
						if(strAdminLicenseServerType.equals("RLKS Redundant"))
						{
							// Remove the existing record from the iterator
							lijsonarrLicenseServersForReporting.remove();

							// Add the nodes as new records
							jsonarrRedundant = ((JSONObject)jsonarrLicenseServersForServerAdmin.getIndex(shLoopCounter1)).getJSONArray("Nodes");
							// Exactly three entries are read from Nodes, and each new record keeps
							// the original server_type. ListIterator.add puts them before the
							// cursor, so next() does not visit them again.
							for(short shLoopCounter2=0; shLoopCounter2<3; ++shLoopCounter2)
							{
					        	jsonobjLicenseServer = new JSONObject();
					        	jsonobjLicenseServer.put("license_server_name", ((JSONObject)jsonarrRedundant.getIndex(shLoopCounter2)).get("Name"));							
					        	jsonobjLicenseServer.put("hostname_portnumber", ((JSONObject)jsonarrRedundant.getIndex(shLoopCounter2)).get("Host")+"_"+((JSONObject)jsonarrRedundant.getIndex(shLoopCounter2)).get("Port"));
					        	jsonobjLicenseServer.put("server_type", strLicenseServerType);
					        	
								lijsonarrLicenseServersForReporting.add(jsonobjLicenseServer);
							}
						}
						else
						{
							// Insert the user-defined name
							jsonobjCurrentServer.put("license_server_name", ((JSONObject)jsonarrLicenseServersForServerAdmin.getIndex(shLoopCounter1)).getString("Name"));
						}
						
						// This server should be retained
						bShouldWeRemoveThisServer = false;
						
						// The flag is cleared before the break because, after add, a second remove
						// on the iterator would throw IllegalStateException.
						break;
					}
				}// Looping through the servers configured under Server Administration
				
				// Servers with no admin entry are dropped, so after a full pass only configured
				// servers, or the nodes of configured redundant servers, reach the client.
				if(true == bShouldWeRemoveThisServer)
				{
					lijsonarrLicenseServersForReporting.remove();
				}
			}
		}
		catch(FileNotFoundException fnfe)
		{
			st_logger.error("A File Not Found error has occurred.");
			st_logger.error(fnfe.getMessage(), fnfe);
			st_logger.info("No user-defined ");
		}
		catch(JSONException jsone)
		{
			st_logger.error("A JSON error has occurred.");
			st_logger.error(jsone.getMessage(), jsone);
			st_logger.info("No user-defined ");
		}
		catch(Exception e)
		{
			st_logger.error("An unknown error has occurred.");
			st_logger.error(e.getMessage(), e);
			st_logger.info("No user-defined ");
		}
		
		st_logger.trace("Leaving the method");
	}
}
