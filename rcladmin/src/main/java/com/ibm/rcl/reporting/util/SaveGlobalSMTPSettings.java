/*
 * Saves global SMTP settings posted as request parameters. The non-secret values are checked by
 * getVerifiedParam and written, each with a comment, into RCLServerAdminConfiguration.properties
 * under RCLADMIN_HOME/conf/rcladmin. The password is encrypted through AESEncryption, and its two
 * byte arrays are written to SMTPPasswordIV.bin and SMTPPasswordCipher.bin under
 * RCLADMIN_HOME/Reports/Mail. The properties file must already exist, because it is loaded before
 * it is rewritten. SMTPServerSettingsBean is flagged to reread only after all three files are
 * written, and any exception ends the request with status 500.
 */
package com.ibm.rcl.reporting.util;

import com.ibm.rcl.reporting.datamodel.SMTPServerSettingsBean;
import com.ibm.rcl.reporting.security.AESEncryption;
import com.ibm.rcl.utilities.ARTUtilities;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
 * Servlet implementation class SaveGlobalSMTPSettings
 */
@Controller
@RequestMapping("/reporting/servlets/SaveGlobalSMTPSettings")
public class SaveGlobalSMTPSettings extends HttpServlet {
	private static final long						serialVersionUID	= 1L;

	private static final Logger						st_logger			= LogManager.getLogger(SaveGlobalSMTPSettings.class);

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	@RequestMapping(method=RequestMethod.POST)
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// One stream variable is reused for the properties file and both password files, so the
		// finally block closes whichever stream is current when an exception interrupts the
		// writes.
		InputStream							isProperties	= null;
		OutputStream						osProperties	= null;
		try {
			st_logger.trace("Entering the method");
			String strFQDN;
			String strPort;
			String strUserName;
			String strPassword;
			String strIsTLSRequired;
			String strSendersName;
			String strSendersEmailAddress;
			String strAttachmentSizeLimit;
			// getVerifiedParam returns null for a missing or rejected value, so these locals may
			// be null until the check loop below ends the request.
			strFQDN					= getVerifiedParam(request, request.getParameter("FQDN"));
			strPort					= getVerifiedParam(request, request.getParameter("Port"));
			strUserName				= "";
			if (null != request.getParameter("UserName")) {
				strUserName			= getVerifiedParam(request, request.getParameter("UserName"));
			}
			// The password skips getVerifiedParam, so it may contain any keyword or character;
			// when it is absent, the empty string is what gets encrypted.
			strPassword				= "";
			if (null != request.getParameter("Password")) {
				strPassword			= request.getParameter("Password");
			}
			strIsTLSRequired		= getVerifiedParam(request, request.getParameter("IsTLSRequired"));
			strSendersName			= getVerifiedParam(request, request.getParameter("SendersName"));
			if (strSendersName.equals("")) {
				// The default keeps its percent escape exactly as written; nothing here decodes it
				// before it is stored.
				strSendersName		= "RLKS Administration %26 Reporting Tool Administrator";
			}
			strSendersEmailAddress	= getVerifiedParam(request, request.getParameter("SendersMail"));
			strAttachmentSizeLimit	= getVerifiedParam(request, request.getParameter("AttachmentSizeLimit"));
			// A value that is given but rejected above ends the request with 500 before any file is
			// written, so the stored setting is kept.
			for (String strParameter : new String[] {"FQDN", "Port", "UserName", "IsTLSRequired", "SendersMail", "AttachmentSizeLimit"}) {
				if (null != request.getParameter(strParameter) && null == getVerifiedParam(request, request.getParameter(strParameter))) {
					st_logger.error("The value of " + strParameter + " has been rejected.");
					response.setStatus(500);
					return;
				}
			}
			// RCLADMIN_HOME is read as a JVM system property; if it is unset, string concatenation
			// makes the path begin with the text null.
			String			strPathToARTConfigurationFile	= System.getProperty("RCLADMIN_HOME") + File.separator + "conf" + File.separator + "rcladmin" + File.separator + "RCLServerAdminConfiguration.properties";
			
			st_logger.debug("The absolute path to the ART configuration file is as follows.");
			st_logger.debug(strPathToARTConfigurationFile);
			PropertiesConfiguration	propConfiguration				= new PropertiesConfiguration();
			// Commons Configuration splits property values into lists at the list delimiter; using
			// '=' instead of the default comma keeps values that contain commas, such as a sender
			// name, as single strings.
			propConfiguration.setListDelimiter('=');
			isProperties				= new FileInputStream(strPathToARTConfigurationFile);
			// Loading first keeps every other key of the shared file; the setProperty calls below
			// replace only the seven SMTP keys, and the layout keeps the file's existing comments.
			propConfiguration.load(isProperties);
			
			PropertiesConfigurationLayout propLayout		= propConfiguration.getLayout();
			propLayout.setComment("FQDN", "Fully qualified domain name of the server");
			propConfiguration.setProperty("FQDN", strFQDN);
			propLayout.setComment("Port", "Port of communication with the server");
			propConfiguration.setProperty("Port", strPort);
			propLayout.setComment("UserName", "UserName for authentication with the server");
			propConfiguration.setProperty("UserName", strUserName);
			propLayout.setComment("IsTLSRequired", "Requirement for TLS scheme");
			propConfiguration.setProperty("IsTLSRequired", strIsTLSRequired);
			propLayout.setComment("SendersName", "Name of the sender");
			propConfiguration.setProperty("SendersName", strSendersName);
			propLayout.setComment("SendersMail", "Email of the sender");
			propConfiguration.setProperty("SendersMail", strSendersEmailAddress);
			propLayout.setComment("AttachmentSizeLimit", "Upper limit on the size of the mail attachments");
			propConfiguration.setProperty("AttachmentSizeLimit", strAttachmentSizeLimit);
			osProperties	= new FileOutputStream(new File(ARTUtilities.validateFilePath(strPathToARTConfigurationFile)));
			propConfiguration.save(osProperties);
			osProperties.close();
			
			AESEncryption			objEncryption			= AESEncryption.getInstance("Mail", System.getProperty("RCLADMIN_HOME") + File.separator + "Reports" + File.separator + "Mail");
			// Index 0 of the returned list is written as the IV file and index 1 as the cipher
			// file, so both files must come from the same call to stay a matching pair.
			ArrayList<byte[]>		objCipher				= objEncryption.encrypt("Mail", strPassword);
			String					strPathToPasswordIVFile	= System.getProperty("RCLADMIN_HOME") + File.separator + "Reports" + File.separator + "Mail" + File.separator + "SMTPPasswordIV.bin";
			st_logger.debug("The absolute path to the Mail password key file is as follows.");
			st_logger.debug(strPathToPasswordIVFile);
			String					strPathToPasswordCipherFile	= System.getProperty("RCLADMIN_HOME") + File.separator + "Reports" + File.separator + "Mail" + File.separator + "SMTPPasswordCipher.bin";
			st_logger.debug("The absolute path to the Mail password cipher file is as follows.");
			st_logger.debug(strPathToPasswordCipherFile);
			File					fiIV					= new File(ARTUtilities.validateFilePath(strPathToPasswordIVFile));
			if (!fiIV.exists()) {
				fiIV.createNewFile();
			}
			// FileOutputStream truncates an existing file, so the new IV replaces the old one
			// completely even when it is shorter; bytes go one by one through the buffer.
			osProperties							= new BufferedOutputStream(new FileOutputStream(fiIV));
			for (int iLoopCounter = 0; iLoopCounter < objCipher.get(0).length; iLoopCounter++) {
			    osProperties.write(objCipher.get(0)[iLoopCounter]);
			}
			osProperties.close();
			File					fiCipher				= new File(ARTUtilities.validateFilePath(strPathToPasswordCipherFile));
			if (!fiCipher.exists()) {
				fiCipher.createNewFile();
			}
			osProperties							= new BufferedOutputStream(new FileOutputStream(fiCipher));
			for (int iLoopCounter = 0; iLoopCounter < objCipher.get(1).length; iLoopCounter++) {
			    osProperties.write(objCipher.get(1)[iLoopCounter]);
			}
			osProperties.close();
			
			SMTPServerSettingsBean objSMTPBean			= SMTPServerSettingsBean.getInstance();
			// Reached only after all three files are written, so an exception in any earlier step
			// skips it.
			objSMTPBean.setRereadIndicator(true);
		} catch (FileNotFoundException fnfe) {
			st_logger.error("The properties file has not been found.");
			st_logger.error(fnfe.getMessage(), fnfe);
			response.setStatus(500);
		} catch (Exception e) {
			st_logger.error("An unknown error has occurred.");
			st_logger.error(e.getMessage(), e);
			response.setStatus(500);
		} finally {
			if (null != osProperties) {
				osProperties.close();
			}
			if (null != isProperties) {
				isProperties.close();
			}
		}
		st_logger.trace("Leaving the method");
	}

	/**
	 * The method is kept here for parameter validation.
	 * 
	 * @param request the current request
	 * @param paramValue the value to check
	 * @return the value, or null when it is missing or contains a rejected keyword
	 */
	public static String getVerifiedParam(HttpServletRequest request, String paramValue) {
		// A null request and a null value both give null, which callers treat as rejection when
		// the parameter was sent.
		if (request == null || paramValue == null) {
			st_logger.debug("request or param is null. returning null.");
			return null;
		}

		// Rejects values containing script or SQL keywords
		String sendNameRegexStr = "^(?!.*(WAITFOR|DELAY|javascript|script|create|update|exec|insert|delete|remove|iframe|alert)).*$";

		// The negative lookahead rejects a value that contains any keyword anywhere, and the match
		// is case-sensitive: "exec" rejects "executive" and "script" rejects "description", but
		// "Update" passes, and "" passes and is returned as is. Because '.' does not match line
		// breaks, any value containing a newline also fails and yields null.
		if (paramValue != null && paramValue.matches(sendNameRegexStr)) {
			st_logger.debug("returning the verified value.");
			return paramValue;
		} else {
			st_logger.debug("returning null.");
			return null;
		}
	}
}
