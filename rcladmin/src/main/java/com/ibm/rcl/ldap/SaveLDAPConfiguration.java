/*
 * Takes the LDAP settings posted by the admin client, writes them into the same properties file
 * that ReadLDAPConfiguration serves, and stores the password encrypted in two binary files. Each
 * parameter is URL-decoded, and for most fields "=" is replaced by "!!!" so the reader can put it
 * back after its own URL-encoding. The existing file is loaded first and then overwritten with the
 * updated keys and their comments. After that, AESEncryption encrypts the password and its two
 * returned byte arrays are written to the IV and cipher files. The LDAP registry is marked in use
 * only when every step finishes; otherwise the status is set to 500.
 */
package com.ibm.rcl.ldap;

import com.ibm.rcl.reporting.security.AESEncryption;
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

import javax.servlet.ServletException;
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
 * Servlet implementation class SaveLDAPConfiguration
 */
@Controller
@RequestMapping(value = "/userManagement/servlets/SaveLDAPConfiguration")
public class SaveLDAPConfiguration extends HttpServlet {
	private static final long serialVersionUID = -6936543488728406953L;
	
	/**
	 * An instance of a centralized logger object
	 */
	private final static Logger st_logger = LogManager.getLogger(SaveLDAPConfiguration.class);
       
    /**
     * Constructor
     */
    public SaveLDAPConfiguration() { }

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
    @RequestMapping(method = RequestMethod.POST)
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Set to true only as the last step of the success path; the finally block uses it to
        // choose between status 500 and marking LDAP in use.
        boolean bDidSaveSucceed = false;
        InputStream isProperties = null;
        // Reused for the properties file and then for both binary files, so the finally block sees
        // only the last stream assigned to it.
        OutputStream osProperties = null;

		try {
			st_logger.trace("Entering the method");

			// If this branch is not taken, status 400 is set, and the finally block then sets 500
			// because bDidSaveSucceed is still false.
			if (null != request.getParameterMap()) {
				// Extract the parameter values from the http request.
                //
				String strLDAPURL = URLDecoder.decode(request.getParameter("LDAPURL"), "UTF-8");
				// Example: "ou=people,dc=example" is stored as "ou!!!people,dc!!!example", and the
				// reader turns the marker back into "=". The password, IsAD and AD domain name
				// values are kept exactly as decoded.
				strLDAPURL = strLDAPURL.replace("=", "!!!");
				String strUsername = URLDecoder.decode(request.getParameter("Username"), "UTF-8");
				strUsername = strUsername.replace("=", "!!!");
				String strPassword = URLDecoder.decode(request.getParameter("Password"), "UTF-8");
				String strBaseUserDN = URLDecoder.decode(request.getParameter("BaseUserDN"), "UTF-8");
				strBaseUserDN = strBaseUserDN.replace("=", "!!!");
				String strUserPropertiesMapping = URLDecoder.decode(request.getParameter("UserPropertyMapping"), "UTF-8");
				strUserPropertiesMapping = strUserPropertiesMapping.replace("=", "!!!");
	        	String strBaseGroupDN = URLDecoder.decode(request.getParameter("BaseGroupDN"), "UTF-8");
				strBaseGroupDN = strBaseGroupDN.replace("=", "!!!");
	        	String strARTLDAPGroupMapping = URLDecoder.decode(request.getParameter("ARTToLDAPGroupMapping"), "UTF-8");
	        	strARTLDAPGroupMapping = strARTLDAPGroupMapping.replace("=", "!!!");
	        	String strGroupNameProperty= URLDecoder.decode(request.getParameter("GroupNameProperty"), "UTF-8");
	        	strGroupNameProperty = strGroupNameProperty.replace("=", "!!!");
				String strGroupMemberProperty = URLDecoder.decode(request.getParameter("GroupMemberProperty"), "UTF-8");
				strGroupMemberProperty = strGroupMemberProperty.replace("=", "!!!");
				String strIsAdProperty = URLDecoder.decode(request.getParameter("IsADProperty"), "UTF-8");
				String strADDomainName = URLDecoder.decode(request.getParameter("ADDomainNameProperty"), "UTF-8");
				
				// Create a properties configuration that will be used to save the values into the ART configuration file.
	            //
	            String strPathToARTConfigurationFile = ARTUtilities.homePath + File.separator + "conf" + File.separator + "rcladmin" + File.separator + "RCLServerAdminConfiguration.properties";
	            st_logger.debug("The absolute path to the ART configuration file is as follows.");
	            st_logger.debug(strPathToARTConfigurationFile);
				PropertiesConfiguration propConfiguration = new PropertiesConfiguration();
	            isProperties = new FileInputStream(strPathToARTConfigurationFile);
	            // Loading the existing file first keeps every other key and its layout, so the
	            // save below rewrites only the LDAP keys.
	            propConfiguration.load(isProperties);

	            // LDAP specific settings.
	            //
				PropertiesConfigurationLayout propLayout = propConfiguration.getLayout();
				propLayout.setComment("LDAP.URL", "The URL to reach the LDAP server");
				propConfiguration.setProperty("LDAP.URL", strLDAPURL);
				propLayout.setComment("LDAP.UserName", "The username DN to bind to the LDAP server");
				propConfiguration.setProperty("LDAP.UserName", strUsername);
			   	propLayout.setComment("LDAP.UserSearchBase", "The base directory from where to start searching for the users");
			   	propConfiguration.setProperty("LDAP.UserSearchBase", strBaseUserDN);
			   	propLayout.setComment("LDAP.UserAttributeMapping", "The mapping between the user attributes in ART and the LDAP server");
			   	propConfiguration.setProperty("LDAP.UserAttributeMapping", strUserPropertiesMapping);
			   	propLayout.setComment("LDAP.GroupSearchBase", "The base directory from where to start searching for the groups");
			   	propConfiguration.setProperty("LDAP.GroupSearchBase", strBaseGroupDN);
			   	propLayout.setComment("LDAP.UserGroupMapping", "The mapping between the user groups in ART and the LDAP server");
				propConfiguration.setProperty("LDAP.UserGroupMapping", strARTLDAPGroupMapping);
				propLayout.setComment("LDAP.GroupNameAttribute", "The groups' name attribute in the LDAP server");
				propConfiguration.setProperty("LDAP.GroupNameAttribute", strGroupNameProperty);
				propLayout.setComment("LDAP.GroupMemberAttribute", "The groups' member attribute in the LDAP server");
				propConfiguration.setProperty("LDAP.GroupMemberAttribute", strGroupMemberProperty);
				propLayout.setComment("LDAP.IsAD", "The property to specify if this is an Active Directory");
				propConfiguration.setProperty("LDAP.IsAD", strIsAdProperty);
				propLayout.setComment("LDAP.ADDomainName", "Specifying the Domain Name (e.g. directory.example)");
				propConfiguration.setProperty("LDAP.ADDomainName", strADDomainName);

				// The output stream is opened only after load has read the whole file, because
				// FileOutputStream truncates the file when it opens.
				osProperties = new FileOutputStream(new File(strPathToARTConfigurationFile));
			    propConfiguration.save(osProperties);
			    osProperties.close();
			    isProperties.close();
				
				// Getting the LDAP password encrypted.
			    //
				AESEncryption objEncryption = AESEncryption.getInstance("LDAP", System.getProperty("RCLADMIN_HOME") + File.separator + "Reports" + File.separator + "LDAP");
			    // The returned list is used by position: element 0 goes to the IV file and element
			    // 1 to the cipher file.
			    ArrayList<byte[]> objCipher = objEncryption.encrypt("LDAP", strPassword);
			    String strPathToPasswordIVFile = ARTUtilities.homePath + File.separator + "Reports" + File.separator + "LDAP" + File.separator + "LDAPConnectionIV.bin";
	            st_logger.debug("The absolute path to the LDAP password key file is as follows.");
	            st_logger.debug(strPathToPasswordIVFile);
	            String strPathToPasswordCipherFile = ARTUtilities.homePath + File.separator + "Reports" + File.separator + "LDAP" + File.separator + "LDAPConnectionCipher.bin";
	            st_logger.debug("The absolute path to the LDAP password cipher file is as follows.");
	            st_logger.debug(strPathToPasswordCipherFile);

	            File fiIV = new File(strPathToPasswordIVFile);
			    if(!fiIV.exists()) {
			    	fiIV.createNewFile();
			    }
			    osProperties = new BufferedOutputStream(new FileOutputStream(fiIV));
			    // Bytes are written one at a time through the buffered stream; close flushes them
			    // to the file.
			    for (int iLoopCounter = 0; iLoopCounter < objCipher.get(0).length; iLoopCounter++) {
			    	osProperties.write(objCipher.get(0)[iLoopCounter]);
				}
			    osProperties.close();

			    File fiCipher = new File(strPathToPasswordCipherFile);
			    if(!fiCipher.exists()) {
			    	fiCipher.createNewFile();
			    }
			    osProperties = new BufferedOutputStream(new FileOutputStream(fiCipher));
			    for (int iLoopCounter = 0; iLoopCounter < objCipher.get(1).length; iLoopCounter++) {
			    	osProperties.write(objCipher.get(1)[iLoopCounter]);
				}
			    osProperties.close();

			    // Reached only after the properties file and both password files were written
			    // without an exception.
			    bDidSaveSucceed = true;
			}
			else {
				st_logger.error("One or more parameters in the request are either invalid or absent.");
				response.setStatus(400);
			}
		}		
		catch (IOException ioe) {
			st_logger.error("An IO error has occurred.");
			st_logger.error(ioe.getMessage(), ioe);
		}
		catch (Exception ex) {
			st_logger.error("An unknown error has occurred.");
			st_logger.error(ex.getMessage(), ex);
		}
		finally {
			// Any run that did not reach the end of the success branch, including one ending in a
			// caught exception, gets status 500 here; only a full save marks LDAP in use.
			if(!bDidSaveSucceed) {
				response.setStatus(500);
			}
			else {
				// Mark the external LDAP user registry as in use.
				Utilities.markLDAPInUse();
			}
			
			if(null != isProperties) {
				// These calls close whichever streams were left open on a failure; an IOException
				// from close() propagates out of doPost, because it is outside the catch blocks.
				isProperties.close();
			}
			if(null != osProperties) {
				osProperties.close();
			}
		}

		st_logger.trace("Leaving the method");
	}

}
