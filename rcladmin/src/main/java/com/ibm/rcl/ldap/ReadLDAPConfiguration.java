/*
 * Answers a GET with the stored LDAP settings as a JSON object, or with no body when LDAP is not
 * in use. It reads the properties file under the RCLADMIN_HOME system property and copies each
 * LDAP.* key that is present into the JSON, with its value URL-encoded in UTF-8. It also adds the
 * password from ARTUtilities.readPassword and restores the "=" characters that
 * SaveLDAPConfiguration stored as "!!!". Errors are logged rather than rethrown, so a failure
 * leaves the response without a body.
 */
package com.ibm.rcl.ldap;

import com.ibm.rcl.utilities.ARTUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.wink.json4j.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Servlet implementation class ReadLDAPConfiguration
 */
@Controller
@RequestMapping(value = "/userManagement/servlets/ReadLDAPConfiguration")
public class ReadLDAPConfiguration extends HttpServlet {
	private static final long serialVersionUID = -6936543488728406953L;
	
	/**
	 * An instance of a centralized logger object
	 */
	private final static Logger st_logger = LogManager.getLogger(ReadLDAPConfiguration.class);
       
    /**
     * Constructor
     */
    public ReadLDAPConfiguration() { }

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
    @RequestMapping(method = RequestMethod.GET)
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Declared before the try so the finally block can close the stream whether loading
		// succeeds or fails.
		InputStream isProperties = null;
		
		try {
			st_logger.trace("Entering the method");

            // Check the status of LDAP.
            //
			if(!Utilities.checkLDAPStatus()) {
				st_logger.info("ART is currently working with internal user registry.");
				return;
			}
			
            // Create a properties configuration that will be used to read the ART configuration file.
            //
            String strPathToARTConfigurationFile = System.getProperty("RCLADMIN_HOME") + File.separator + "conf" + File.separator + "rcladmin" + File.separator + "RCLServerAdminConfiguration.properties";
            st_logger.debug("The absolute path to the ART configuration file is as follows.");
            st_logger.debug(strPathToARTConfigurationFile);
			PropertiesConfiguration propConfiguration = new PropertiesConfiguration();
            // With '=' as the list delimiter, commas in values such as "ou!!!people,dc!!!example"
            // do not split them into lists, so getProperty returns a single String and the casts
            // below hold; the save servlet replaces '=' with "!!!" in most of these values.
            propConfiguration.setListDelimiter('=');
			isProperties = new FileInputStream(strPathToARTConfigurationFile);
            propConfiguration.load(isProperties);
			
			JSONObject jsonobjectResponse = new JSONObject();
            // Each key is added only when it exists in the file, so a missing key is absent from
            // the JSON rather than null; URL-encoding turns commas, spaces and '!' into %XX
            // escapes.
            if(null != propConfiguration.getProperty("LDAP.URL")) {
    			jsonobjectResponse.put("LDAP.URL", URLEncoder.encode((String)propConfiguration.getProperty("LDAP.URL"), "UTF-8"));
            }
            if(null != propConfiguration.getProperty("LDAP.UserName")) {
            	jsonobjectResponse.put("LDAP.UserName", URLEncoder.encode((String)propConfiguration.getProperty("LDAP.UserName"), "UTF-8"));
            }
            // Unlike the other entries, the password is always added, and its value comes from
            // ARTUtilities.readPassword rather than from the properties file.
            jsonobjectResponse.put("Password", URLEncoder.encode(ARTUtilities.readPassword("LDAP"), "UTF-8"));
            if(null != propConfiguration.getProperty("LDAP.UserSearchBase")) {
            	jsonobjectResponse.put("LDAP.UserSearchBase", URLEncoder.encode((String)propConfiguration.getProperty("LDAP.UserSearchBase"), "UTF-8"));
            }
            if(null != propConfiguration.getProperty("LDAP.UserAttributeMapping")) {
            	jsonobjectResponse.put("LDAP.UserAttributeMapping", URLEncoder.encode((String)propConfiguration.getProperty("LDAP.UserAttributeMapping"), "UTF-8"));
            }
            if(null != propConfiguration.getProperty("LDAP.GroupSearchBase")) {
            	jsonobjectResponse.put("LDAP.GroupSearchBase", URLEncoder.encode((String)propConfiguration.getProperty("LDAP.GroupSearchBase"), "UTF-8"));
            }
            if(null != propConfiguration.getProperty("LDAP.UserGroupMapping")) {
                jsonobjectResponse.put("LDAP.UserGroupMapping", URLEncoder.encode((String)propConfiguration.getProperty("LDAP.UserGroupMapping"), "UTF-8"));
            }
            if(null != propConfiguration.getProperty("LDAP.GroupNameAttribute")) {
                jsonobjectResponse.put("LDAP.GroupNameAttribute", URLEncoder.encode((String)propConfiguration.getProperty("LDAP.GroupNameAttribute"), "UTF-8"));
            }
            if(null != propConfiguration.getProperty("LDAP.GroupMemberAttribute")) {
                jsonobjectResponse.put("LDAP.GroupMemberAttribute", URLEncoder.encode((String)propConfiguration.getProperty("LDAP.GroupMemberAttribute"), "UTF-8"));
            }
            if(null != propConfiguration.getProperty("LDAP.IsAD")) {
                jsonobjectResponse.put("LDAP.IsAD", URLEncoder.encode((String)propConfiguration.getProperty("LDAP.IsAD"), "UTF-8"));
            }
            if(null != propConfiguration.getProperty("LDAP.ADDomainName")) {
                jsonobjectResponse.put("LDAP.ADDomainName", URLEncoder.encode((String)propConfiguration.getProperty("LDAP.ADDomainName"), "UTF-8"));
            }
			
			// Dumping the JSON object.
            // Since the JSON object does an additional layer of escaping, we added the marker into the JSON object
            // to indicate that we need that character (the character is "=") and later after we get the object, we get
            // rid of the marker.
            //
			String strResponse = jsonobjectResponse.toString();
			// Example: a stored base of "ou!!!people,dc!!!example" is encoded as
			// "ou%21%21%21people%2Cdc%21%21%21example" and becomes "ou=people%2Cdc=example" here.
			// The replacement runs over the whole JSON text, so it also applies to any "!!!" in
			// the encoded password.
			strResponse = strResponse.replaceAll("%21%21%21", "=");
						
			// Building up the response.
			response.setHeader("Content-type", "text/json; charset=UTF-8");
			OutputStream objServletResponseStream = response.getOutputStream();
			// The UTF-8 bytes are produced twice, once for the data and once for its length; both
			// calls give the same content.
			objServletResponseStream.write(strResponse.getBytes("UTF-8"), 0, strResponse.getBytes("UTF-8").length);
			st_logger.debug("The constructed response has been sent to the client.");

			objServletResponseStream.close();
		}
		catch (IOException ioe) {
			// Both catch blocks log and swallow the error, so the client gets whatever status and
			// output were set before the failure.
			st_logger.error("An IO error has occurred.");
			st_logger.error(ioe.getMessage(), ioe);
		}
		catch (Exception ex) {
			st_logger.error("An unknown error has occurred.");
			st_logger.error(ex.getMessage(), ex);
		}
		finally {
			if(null != isProperties) {
				// An IOException from close() here propagates out of doGet, because it is outside
				// the catch blocks.
				isProperties.close();
			}
		}

		st_logger.trace("Leaving the method");
	}
}
