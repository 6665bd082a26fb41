/*
 * Checks whether posted Db2 connection details work and whether the server's Db2 level is at least
 * 11.5. It parses the same five parameters as the save endpoint, builds the same URL form and
 * opens a connection. It reads SERVICE_LEVEL from SYSIBMADM.ENV_INST_INFO, answering 200 when the
 * level is compatible and 403 when it is not. On a compatible result it removes the session
 * attribute DATABASE_UNREACHABLE. Errors give 500, and the connection is closed in every case.
 */
package com.ibm.rcl.database.configuration;

import com.ibm.rcl.utilities.ARTUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/database/servlets/TestDatabaseConnection")
public class TestDatabaseConnection extends HttpServlet
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Unlike the save endpoint, Host has no default here, so a missing Host leaves "null" in the
	 * URL.
	 */
	@RequestMapping(method = RequestMethod.POST)
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		InputStream isProperties = null;
		OutputStream osProperties = null;
		Connection connDatabase = null;
		
		try
		{
			st_logger.trace("Entering the method");
			
			if(null != request.getParameterMap())	// If the request is a valid request
			{
				String strHostAddress = null;	
				String strHostPort = null;
				String strUsername = null;
				String strPassword = null;
				String strSSLConnection = "false";				
				
				st_logger.debug("Obtaining the map of the the POST parameters and their values");
				Map<String, String[]> mapPOSTParameters = request.getParameterMap();
				Set<Map.Entry<String, String[]>> setPOSTParameters = mapPOSTParameters.entrySet();
				Iterator <Map.Entry<String,String[]>> itPOSTParameters = setPOSTParameters.iterator();
				
				while(itPOSTParameters.hasNext())
				{
					Map.Entry<String, String[]> mapEntry = itPOSTParameters.next();
					String strParameterKey = mapEntry.getKey();
					String[] strarrParameterValues = mapEntry.getValue();
					
					if(strParameterKey.equals("Host"))			// If the parameter is "Host"
					{
						strHostAddress = URLDecoder.decode(ARTUtilities.validateHostName(strarrParameterValues[0]), "UTF-8");	// Sanitize the retrieved parameter
						st_logger.debug("Host address = " + strHostAddress);
						
					}
					else if(strParameterKey.equals("Port"))		// If the parameter is "Port"
					{
						strHostPort = URLDecoder.decode(ARTUtilities.validateAgentPort(strarrParameterValues[0]), "UTF-8");		// Sanitize the retrieved parameter
						st_logger.debug("Host port = " + strHostPort);
						
					}
					else if(strParameterKey.equals("Username"))	// If the parameter is "Username"
					{
						strUsername = URLDecoder.decode(ARTUtilities.validateName(strarrParameterValues[0]), "UTF-8");			// Sanitize the retrieved parameter
						st_logger.debug("Username = " + strUsername);
						
					}
					else if(strParameterKey.equals("Password"))	// If the parameter is "Password"
					{
						strPassword = URLDecoder.decode(ARTUtilities.validateName(strarrParameterValues[0]), "UTF-8");			// Sanitize the retrieved parameter
					}
					else if(strParameterKey.equals("SSLConnection"))	// If the parameter is "SSLConnection"
					{
						strSSLConnection = URLDecoder.decode(ARTUtilities.validateName(strarrParameterValues[0]), "UTF-8");		// Sanitize the retrieved parameter
						st_logger.debug("sslConnection = " + strSSLConnection);
						
					}
				}
				
				// The same driver class name that SetupDatabaseSchema loads.
				Class.forName(strDB2DatabaseDriver);
				
				// Built the same way as in SaveDatabaseConnectionDetails, so a test reaches the
				// address a later save would store.
				String strDatabaseURL = "jdbc:db2://" + strHostAddress + ":" + strHostPort + "/artdata";
				
				Properties props = new Properties();
				props.setProperty("user", strUsername);
				props.setProperty("password",strPassword);
				props.setProperty("sslConnection",strSSLConnection);
				
				connDatabase = DriverManager.getConnection(strDatabaseURL, props);
				
				st_logger.trace(null == connDatabase);
				st_logger.trace(request.getSession().getAttribute("DATABASE_UNREACHABLE"));
				
				// When checkDatabaseCompatibility returns true it has already set status 200. When
				// it returns false and the session still holds DATABASE_UNREACHABLE, the version
				// query runs again here and sets the status again. Otherwise the status stays as
				// the check left it: 403, or unset if the check threw.
				if(null == connDatabase)
				{
					response.setStatus(500);
					
				}else if(checkDatabaseCompatibility(connDatabase, request, response)) {
					
				}
				else if(null != request.getSession().getAttribute("DATABASE_UNREACHABLE"))
				{
					st_logger.info("The configured database is now reachable.");
					st_logger.info("*******Checking DB Version***********");
					String query = "SELECT SERVICE_LEVEL  FROM SYSIBMADM.ENV_INST_INFO";
					 Statement smt = connDatabase.createStatement();
					 ResultSet rs = smt.executeQuery(query);
					 while(rs.next()) {
						 String db2Version = rs.getString("SERVICE_LEVEL");
						st_logger.debug(db2Version);
						if(db2Version != null && !db2Version.isEmpty()) {
							// The parsing here is the same as in checkDatabaseCompatibility,
							// including the 11.5 threshold.
							String[] version = db2Version.split(" ")[1].split("\\.");
							String db2MajorVersion = version[0].substring(1);
							String db2MinorVersion = version[1];
							String db2MinorVersion2 = version[2];
							boolean compatible = false;
							//If db2 version is 11.5 or greater, it is compatible
							if(Integer.valueOf(db2MajorVersion) > 11
									|| (Integer.valueOf(db2MajorVersion) == 11 && Integer.valueOf(db2MinorVersion) >= 5)){
								compatible = true;
							}
							st_logger.info(compatible);
							if(compatible) {
								request.getSession().removeAttribute("DATABASE_UNREACHABLE");
								response.setStatus(200);
							}else {
								response.setStatus(403);
							}
						}
					 }
					 smt.close();
				}
			}
			else
			{
				st_logger.error("The request is invalid.");
				response.setStatus(400);
			}
		}
		catch(SQLException sqle)
		{
			st_logger.error("A SQL execution error has ocurred.");
			st_logger.error(sqle.getMessage(), sqle);
			response.setStatus(500);
		}
		catch(ClassNotFoundException cnfe)
		{
			st_logger.error("A Class definition could not be found.");
			st_logger.error(cnfe.getMessage(), cnfe);
			response.setStatus(500);
		}
		catch(Exception e)
		{
			st_logger.error("An unknown error has occurred.");
			st_logger.error(e.getMessage(), e);
			response.setStatus(500);
		}
		finally
		{
			if(null != isProperties)
			{
				isProperties.close();
			}
			
			if(null != osProperties)
			{
				osProperties.close();
			}
			
			// The connection is closed even after errors, and a failure to close is only logged.
			if(null != connDatabase)
			{
				try
				{
					connDatabase.close();
				}
				catch(SQLException sqle)
				{
					st_logger.error(sqle.getMessage(), sqle);
				}
			}
		}
		
		st_logger.trace("Leaving the method");
	}

	/**
	 * Returns true once any returned row parses as 11.5 or newer. The status is set on every
	 * parsed row, so the last row decides it, and the session attribute is removed on success. Any
	 * exception, including a SERVICE_LEVEL with fewer than two space-separated parts, is logged
	 * and makes the method return false.
	 */
	private boolean checkDatabaseCompatibility(Connection connDatabase, HttpServletRequest request,
			HttpServletResponse response) {
		
		try {
			st_logger.trace("*******Checking DB Version***********");
			String query = "SELECT SERVICE_LEVEL  FROM SYSIBMADM.ENV_INST_INFO";
			 Statement smt = connDatabase.createStatement();
			 ResultSet rs = smt.executeQuery(query);
			 // Declared outside the loop, so once a row sets it to true it stays true for later
			 // rows.
			 boolean compatible = false;
			 while(rs.next()) {
				 String db2Version = rs.getString("SERVICE_LEVEL");
				st_logger.debug(db2Version);
				if(db2Version != null && !db2Version.isEmpty()) {
					String[] version = db2Version.split(" ")[1].split("\\.");
					String db2MajorVersion = version[0].substring(1);
					String db2MinorVersion = version[1];
					String db2MinorVersion2 = version[2];
					
					//If db2 version is 11.5 or greater, it is compatible
					if(Integer.valueOf(db2MajorVersion) > 11
							|| (Integer.valueOf(db2MajorVersion) == 11 && Integer.valueOf(db2MinorVersion) >= 5)){
						compatible = true;
					}
					st_logger.info(compatible);
					if(compatible) {
						request.getSession().removeAttribute("DATABASE_UNREACHABLE");
						response.setStatus(200);
					}else {
						response.setStatus(403);
					}
				}
			 }
			 smt.close();
			return compatible;

		} catch (Exception e) {
			st_logger.error("Error occured: ",e);
			return false;
		}
	}

	private final String strDB2DatabaseDriver = "COM.ibm.db2os390.sqlj.jdbc.DB2SQLJDriver";

	private static final Logger st_logger = LogManager.getLogger(TestDatabaseConnection.class);
}
