/*
 * Saves the database connection details posted by the admin UI and sets up the Db2 schema when
 * those details change. The Host, Port, Username, Password and SSLConnection parameters are read
 * from the request. The URL, user name and SSL flag are written into the admin properties file.
 * The password is encrypted into two .bin files. SetupDatabaseSchema runs only when
 * SetupAdministrator flags a pending update or the URL, user or schema differ from the saved ones.
 * On success the body is the server's os.name and setup is marked complete; failures are reported
 * only through status codes.
 */
package com.ibm.rcl.database.configuration;

import com.ibm.rcl.reporting.security.AESEncryption;
import com.ibm.rcl.setup.SetupAdministrator;
import com.ibm.rcl.utilities.ARTUtilities;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.PropertiesConfigurationLayout;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Servlet implementation class SaveDatabaseConnectionDetails
 */
@Controller
@RequestMapping("/database/servlets/SaveDatabaseConnectionDetails")
public class SaveDatabaseConnectionDetails extends HttpServlet
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Spring maps POST requests here. Status outcomes: 400 when there is no parameter map, 601
	 * when the schema helper cannot connect, 417 when it connects but schema creation fails, and
	 * 500 for any other exception, such as file I/O or encryption. Statuses 601 and 417 are set
	 * inside the inner catch, so the outer handlers and the trailing trace still run normally.
	 */
	@RequestMapping(method = RequestMethod.POST)
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		// osProperties is reused in turn for the properties file and both .bin files, so the
		// finally block only closes whichever stream it last referred to.
		InputStream isProperties = null;
		OutputStream osProperties = null;
		
		try
		{
			st_logger.trace("Entering the method");
			
			if(null != request.getParameterMap())	// If the request is a valid request
			{
				// Only Host has a real default; a missing SSLConnection stays "false" and every
				// other missing parameter stays null.
				String strHostAddress = "localhost";	
				String strHostPort = null;
				String strUsername = null;
				String strPassword = null;
				String strSSLConnection = "false";
				
				st_logger.debug("Obtaining the map of the the POST parameters and their values");
				// Only element 0 of each value array is used, and keys other than the five below
				// are ignored. Each value is validated first and URL-decoded afterwards, so the
				// validators see the still-encoded text.
				Set<Map.Entry<String, String[]>> setPOSTParameters = request.getParameterMap().entrySet();
				Iterator<Map.Entry<String, String[]>> itPOSTParameters = setPOSTParameters.iterator();
				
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
						// The password is the only parameter that is never written to the log.
						strPassword = URLDecoder.decode(ARTUtilities.validateName(strarrParameterValues[0]), "UTF-8");			// Sanitize the retrieved parameter
					}
					else if(strParameterKey.equals("SSLConnection"))	// If the parameter is "SSLConnection"
					{
						strSSLConnection = URLDecoder.decode(ARTUtilities.validateName(strarrParameterValues[0]), "UTF-8");		// Sanitize the retrieved parameter
						st_logger.debug("sslConnection = " + strSSLConnection);
						
					}
				}
				
				String strPathToARTConfigurationFile = ARTUtilities.homePath + File.separator + "conf" + File.separator + "rcladmin" + File.separator +
						"RCLServerAdminConfiguration.properties";
				
				st_logger.debug("The absolute path to the ART configuration file is as follows.");
				st_logger.debug(strPathToARTConfigurationFile);
				
				PropertiesConfiguration propConfiguration = new PropertiesConfiguration();
				// Must come before load() to affect parsing: values are split into lists at '='
				// instead of the library's default comma, so comma-containing values load as
				// single strings.
				propConfiguration.setListDelimiter('=');
				
				isProperties = new FileInputStream(strPathToARTConfigurationFile);
				propConfiguration.load(isProperties);
				
				PropertiesConfigurationLayout propLayout = propConfiguration.getLayout();
				String strDatabaseURL = "jdbc:db2://" + strHostAddress + ":" + strHostPort + "/artdata";
				
				// String.valueOf turns a missing key into the text "null", which never matches a
				// real URL or user, so a first save always takes the schema-setup branch.
				String strPreviouslySavedURL = String.valueOf(propConfiguration.getProperty("Database.URL"));
				String strPreviouslySavedUsername = String.valueOf(propConfiguration.getProperty("Database.UserName"));
				String strLatestSchemaName = String.valueOf(propConfiguration.getProperty("Database.Schema"));
				// The stored schema name comes from SetupAdministrator, while the "latest" one is
				// read from the properties file; the comparison below decides whether the schema
				// changed.
				String strPreviouslySavedSchema = SetupAdministrator.getDatabaseSchemaName();
				
				st_logger.debug("Previously saved Db2 schema name is : " + strPreviouslySavedSchema);
				// The split at "," only affects what is logged; the full value is used in the
				// comparison.
				st_logger.debug("User given schema name is : " + strLatestSchemaName.split(",")[0]);
				
				// Each key is given a layout comment equal to its own name, and the layout keeps
				// the file's other keys and comments when it is saved back.
				propLayout.setComment("Database.URL", "Database.URL");
				propConfiguration.setProperty("Database.URL", strDatabaseURL);
				
				propLayout.setComment("Database.UserName", "Database.UserName");
				propConfiguration.setProperty("Database.UserName", strUsername);
				
				propLayout.setComment("Database.SSLConnection", "Indicator for DB2 SSL communication, Acceptable values are true or false");
				propConfiguration.setProperty("Database.SSLConnection", strSSLConnection);
				
				// Overwrites the same file that was just loaded; the input stream has already been
				// fully read by load().
				osProperties = new FileOutputStream(new File(strPathToARTConfigurationFile));
				propConfiguration.save(osProperties);
				
				osProperties.close();
				isProperties.close();
				
				AESEncryption objEncryption = AESEncryption.getInstance("Database", 
						System.getProperty("RCLADMIN_HOME") + File.separator + "Reports" + File.separator + "Database");
				// The returned list supplies element 0 to the IV file and element 1 to the cipher
				// file below, so both files must be rewritten together to stay a matching pair.
				ArrayList<byte[]> objCipher = objEncryption.encrypt("Database", strPassword);
				
				String strPathToPasswordIVFile = ARTUtilities.homePath + File.separator + "Reports" + File.separator + "Database" +
						File.separator + "DatabaseConnectionIV.bin";
				
				st_logger.debug("The absolute path to the Database password key file is as follows.");
				st_logger.debug(strPathToPasswordIVFile);
				
				String strPathToPasswordCipherFile = ARTUtilities.homePath + File.separator + "Reports" + File.separator + "Database" +
						File.separator + "DatabaseConnectionCipher.bin";

				st_logger.debug("The absolute path to the Database password cipher file is as follows.");
				st_logger.debug(strPathToPasswordCipherFile);
				
				/* Write the IV and cipher in the server
				 */
				File fiIV = new File(strPathToPasswordIVFile);
				
				if(!fiIV.exists())
				{
					fiIV.createNewFile();
				}						

				// FileOutputStream truncates any existing file, so each save fully replaces the
				// previous IV; the cipher file below is handled the same way.
				osProperties = new BufferedOutputStream(new FileOutputStream(fiIV));		
				 			 
				 for(int iLoopCounter = 0; iLoopCounter < objCipher.get(0).length; iLoopCounter++)
				 {
					 osProperties.write(objCipher.get(0)[iLoopCounter]);
				 }
				 
				osProperties.close();
				 
				File fiCipher = new File(strPathToPasswordCipherFile);
				
				if(!fiCipher.exists())
				{
					fiCipher.createNewFile();
				}						
				
				osProperties = new BufferedOutputStream(new FileOutputStream(fiCipher));			
				
				for(int iLoopCounter = 0; iLoopCounter < objCipher.get(1).length; iLoopCounter++)
				{
					osProperties.write(objCipher.get(1)[iLoopCounter]);
				}
				
				osProperties.close();
				
				response.setCharacterEncoding("UTF-8");
				response.setContentType("text/plain");				
				
				// Comparisons ignore case. For example, re-saving the same host, port and user
				// with an unchanged schema and no pending flag skips schema creation and only
				// returns os.name.
				if(SetupAdministrator.isDb2SchemaUpdationRequired() || !strDatabaseURL.equalsIgnoreCase(strPreviouslySavedURL) ||
						!strUsername.equalsIgnoreCase(strPreviouslySavedUsername) ||
						!strLatestSchemaName.equalsIgnoreCase(strPreviouslySavedSchema))
				{
					SetupDatabaseSchema setupDatabaseSchema = null;
					
					try
					{
						// The constructor opens the connection. If it throws, setupDatabaseSchema
						// stays null, which is how the catch below tells an unreachable server
						// (601) from a failure during creation (417).
						setupDatabaseSchema = new SetupDatabaseSchema(strDatabaseURL, strUsername, strPassword, strSSLConnection);
												
						setupDatabaseSchema.createDatabaseSchema();
						
						OutputStream osResponse = response.getOutputStream();
						
						// getBytes() uses the platform default charset, even though the response
						// declares UTF-8.
						osResponse.write(System.getProperty("os.name").getBytes(), 0, System.getProperty("os.name").getBytes().length);
						osResponse.flush();
						osResponse.close();
						
						// Setup is marked complete only after the schema was created and
						// committed.
						SetupAdministrator.markSetupAsComplete();
					}
					catch(Exception e)
					{
						if(null == setupDatabaseSchema)
						{
							st_logger.error("The configured database is unreachable.", e);
							response.setStatus(601);
						}
						else
						{
							// createDatabaseSchema closes the connection only on success, so it is
							// closed here. The update flag is then set so the next save retries
							// even if the details are unchanged.
							setupDatabaseSchema.closeDatabaseConnection();
							st_logger.error("An unknown error has occurred.", e);
							response.setStatus(417);
							SetupAdministrator.markDBSchemaUpdationRequired();
						}
					}
				}
				else
				{
					st_logger.debug("Database schema updation is already done on the given database server");
					response.setCharacterEncoding("UTF-8");
					response.setContentType("text/plain");
					
					OutputStream osResponse = response.getOutputStream();
					
					osResponse.write(System.getProperty("os.name").getBytes(), 0, System.getProperty("os.name").getBytes().length);
					osResponse.flush();
					osResponse.close();
					
					SetupAdministrator.markSetupAsComplete();
				}
			}
			else
			{
				st_logger.error("The request is invalid.");
				response.setStatus(400);
			}
		}
		catch(Exception e)
		{
			// Covers failures in parameter decoding, properties load/save, encryption and file
			// writes; none of these reach the schema step.
			st_logger.error("An unknown error has occurred.");
			st_logger.error(e.getMessage(), e);
			response.setStatus(500);
		}
		finally
		{
			// Streams closed earlier in the try are closed again here.
			if(null != isProperties)
			{
				isProperties.close();
			}
			
			if(null != osProperties)
			{
				osProperties.close();
			}
		}
		
		st_logger.trace("Leaving the method");
	}

	private static final Logger st_logger = LogManager.getLogger(SaveDatabaseConnectionDetails.class);
}
