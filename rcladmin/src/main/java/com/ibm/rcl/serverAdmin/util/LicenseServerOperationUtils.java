package com.ibm.rcl.serverAdmin.util;

import com.ibm.rcl.utilities.ARTUtilities;

import java.io.FileReader;
import java.io.UnsupportedEncodingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.wink.json4j.JSONArray;

/**
 * Static helpers for license server operations. The class holds no state.
 */
public class LicenseServerOperationUtils {
	
	private static final Logger st_logger = LogManager.getLogger( LicenseServerOperationUtils.class );

	
	/** Finds whether the host and port name combination entered is already added
	 * 
	 * @param serverName
	 * 				The server name selected
	 * @param hostName
	 * 				The server host name
	 * @param portName
	 * 				The server port number
	 * @return true/false
	 */
	public static boolean checkHostPortExist( String serverName, String hostName, String portName )
	{
		// Reads ManagedLicenseServers.json afresh on every call. If the file cannot be read or
		// parsed, the method returns false.
		JSONArray arrayOfLicenseServers = null;
		
		try ( FileReader serversReader = new FileReader(ARTUtilities.homePath+"/conf/rcladmin/ManagedLicenseServers.json") )
		{
			arrayOfLicenseServers = new JSONArray( serversReader );
			int numberOfLicenseServers=arrayOfLicenseServers.length();
			st_logger.debug("Entering isHostAndPortUsedAlready with serverhost = "+hostName+" and port = "+portName);
			//If server name is null, it is an Add operation
			if( serverName == null )
			{
				
				// Add case: any server or node with the same host (ignoring case) and port counts
				// as a clash, whatever its name.
				for(int serverIndex= 0;serverIndex < numberOfLicenseServers; serverIndex++)
				{
					//Check if the server is RLKS Redundant or RLKS
					if(arrayOfLicenseServers.getJSONObject(serverIndex).getString("Type")!=null 
							&& arrayOfLicenseServers.getJSONObject(serverIndex).getString("Type").equalsIgnoreCase("RLKS Redundant") )
					{
						//Getting the nodes of the redundant server as an array
						JSONArray arrayOfRedundantServerNodes = arrayOfLicenseServers.getJSONObject(serverIndex).getJSONArray("Nodes");
						// Only entries typed "RLKS Redundant" (any case) are checked node by node.
						// Every other type is checked by its own Host and Port.
						int lengthOfRedundantServerArray = arrayOfRedundantServerNodes.length();
						for(int redServerIndex=0;redServerIndex < lengthOfRedundantServerArray; redServerIndex++)
						{
							//Getting the host name and port number for each server under the redundant server 
							String alreadyAddedServerHost = null;
							try {
								// Re-decodes text read as ISO-8859-1 as UTF-8, so "Ã©" becomes "é"
								// and stored names compare equal to UTF-8 input.
								alreadyAddedServerHost = new String(arrayOfRedundantServerNodes.getJSONObject(redServerIndex).getString("Host").getBytes("ISO-8859-1"),"UTF-8");
							} catch (UnsupportedEncodingException e) {
								st_logger.error("UnsupportedEncodingException occured = > ",e);
							}
							
							Integer alreadyAddedServerPort = arrayOfRedundantServerNodes.getJSONObject(redServerIndex).getInt("Port");
							//Check for same host-port combination. Ignore name 
								if(alreadyAddedServerHost.equalsIgnoreCase(hostName) && alreadyAddedServerPort.equals(Integer.parseInt(portName)))
								{
									st_logger.debug("In case of this server, the host trying to be added, is added as part of another server already");									
									return true;
								}	

						}						
					}
					else //If it is a RLKS server
					{					
						//Getting the host name and port number for each server 
						String alreadyAddedServerHost = null;
						try {
							alreadyAddedServerHost = new String(arrayOfLicenseServers.getJSONObject(serverIndex).getString("Host").getBytes("ISO-8859-1"),"UTF-8");
						} catch (UnsupportedEncodingException e) {
							st_logger.error("UnsupportedEncodingException occured = > ",e);
						}
						Integer alreadyAddedServerPort = arrayOfLicenseServers.getJSONObject(serverIndex).getInt("Port");
						//Check for same host-port combination.Ignore name 
						if(alreadyAddedServerHost.toString().equalsIgnoreCase(hostName) && alreadyAddedServerPort.equals(Integer.parseInt(portName)))
						{
							return true;
						}
							
					}

				}
			}
			//Else its an edit operation
			else
			{
				// Edit case: a clash is ignored when it belongs to the server being edited.
				for(int serverIndex= 0;serverIndex < numberOfLicenseServers; serverIndex++)
				{
					String mainServerName = null;
					try {
						mainServerName = new String(arrayOfLicenseServers.getJSONObject(serverIndex).getString("Name").getBytes("ISO-8859-1"),"UTF-8");
					} catch (UnsupportedEncodingException e) {
						st_logger.error("UnsupportedEncodingException occured = > ",e);
					}

					//Check if the server is RLKS Redundant or RLKS
					if(arrayOfLicenseServers.getJSONObject(serverIndex).getString("Type")!=null 
							&& arrayOfLicenseServers.getJSONObject(serverIndex).getString("Type").equalsIgnoreCase("RLKS Redundant") )
					{
						//Getting the nodes of the redundant server as an array
						JSONArray arrayOfRedundantServerNodes = arrayOfLicenseServers.getJSONObject(serverIndex).getJSONArray("Nodes");
						int lengthOfRedundantServerArray = arrayOfRedundantServerNodes.length();
						for(int redServerIndex=0;redServerIndex < lengthOfRedundantServerArray; redServerIndex++)
						{
							//Getting the host name and port number for each server under the redundant server 
							String alreadyAddedServerHost = null;
							try {
								alreadyAddedServerHost = new String(arrayOfRedundantServerNodes.getJSONObject(redServerIndex).getString("Host").getBytes("ISO-8859-1"),"UTF-8");
							} catch (UnsupportedEncodingException e) {
								st_logger.error("UnsupportedEncodingException occured = > ",e);
							}
							
							Integer alreadyAddedServerPort = arrayOfRedundantServerNodes.getJSONObject(redServerIndex).getInt("Port");
							// A node clash is excused when either the node's name or its redundant
							// server's name equals serverName. Editing a group therefore lets it
							// reuse all of its own nodes' host-port pairs.
							String nodeServerName = null;
								try {
									nodeServerName = new String(arrayOfRedundantServerNodes.getJSONObject(redServerIndex).getString("Name").getBytes("ISO-8859-1"),"UTF-8");
								} catch (UnsupportedEncodingException e) {
									st_logger.error("RCL_ADMIN_ERROR", e);								
								}
							//Check for same host-port combination on a server other than the one being edited
								if(alreadyAddedServerHost.toString().equalsIgnoreCase(hostName) && alreadyAddedServerPort.equals(Integer.parseInt(portName))
										&& !(nodeServerName.equalsIgnoreCase(serverName.toString())) && !(mainServerName.equalsIgnoreCase(serverName)))
								{
									st_logger.debug("In case of this redundant server, the host trying to be added, is added as part of another server already");									
									return true;
								}	
							}						
						}
					else //If it is a RLKS server
					{					
						//Getting the host name and port number for each server 
						String alreadyAddedServerHost = null;
						try {
							alreadyAddedServerHost = new String(arrayOfLicenseServers.getJSONObject(serverIndex).getString("Host").getBytes("ISO-8859-1"),"UTF-8");
						} catch (UnsupportedEncodingException e) {
							st_logger.error("UnsupportedEncodingException occured = > ",e);
						}
						Integer alreadyAddedServerPort = arrayOfLicenseServers.getJSONObject(serverIndex).getInt("Port");
						// Here a non-numeric port is only logged, and the search moves on to the
						// next server instead of ending.
						try 
						{	
							//Check for same host-port combination on a server other than the one being edited
							if(alreadyAddedServerHost.toString().equalsIgnoreCase(hostName) && alreadyAddedServerPort.equals(Integer.parseInt(portName)) &&
									!(serverName.toString().equalsIgnoreCase(new String(arrayOfLicenseServers.getJSONObject(serverIndex).getString("Name").getBytes("ISO-8859-1"),"UTF-8")) ))
							{
								st_logger.debug("In case of this server, the host trying to be added, is added as part of another server already");									
								return true;
							}						
						} catch(NumberFormatException e)
						{
							st_logger.error("NumberFormatException occured = > ",e);
						} catch (UnsupportedEncodingException e) {							
							st_logger.error("UnsupportedEncodingException occured = > ",e);
						}
					}
				}
			}
			
		}catch(Exception e){
						
			}
		// Reached when no clash was found, including after an error that ended the search.
		st_logger.debug("In case of this server, the host-port combination is not added already");
		return false;
	}
	

}
