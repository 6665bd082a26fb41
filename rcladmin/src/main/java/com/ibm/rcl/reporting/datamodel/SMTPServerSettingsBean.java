package com.ibm.rcl.reporting.datamodel;

import com.ibm.rcl.utilities.ARTUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

// End of Imports

/**
 *  Provides access to save and retrieve the SMTP mail server configuration 
 *  settings from/to the disk.
 */
@SuppressWarnings ("restriction")
public final class SMTPServerSettingsBean implements Serializable {

	private static final long serialVersionUID = -3818700787374309880L;

	/**
	 *  Creates only one instance of this class.
	 *  <p>
	 *  This method ensures that there is only one instance of this class which 
	 *  is thread safe.
	 *  @return one and only one instance of this class.
	 */
	public static synchronized SMTPServerSettingsBean getInstance () {
		if (null == st_objSMTPSettingsBean) {
			st_objSMTPSettingsBean = new SMTPServerSettingsBean ();
		}// if the instance of this class is not created yet.
		return st_objSMTPSettingsBean;
	}// getInstance method
	//
	//
	/**
	 * Empty Constructor.
	 *  This constructor is created private in order to ensure that only one 
	 *  instance of this class is around during the life of this application.
	 */
	private SMTPServerSettingsBean () {
		super ();
	}// Constructor
	//
	//
	/**
	 *  Synchronized accessor property to get the SMTP server's FQDN.
	 *  @return the SMTP server's FQDN
	 */
	public synchronized String getFQDN () {
		return this.strFQDN;
	}// getFQDN accessor property
	//
	//
	/**
	 *  Synchronized mutator property to set the SMTP server's FQDN.
	 *  @param strFQDNSource is the SMTP server's FQDN
	 */
	public synchronized void setFQDN (final String strFQDNSource) {
		this.strFQDN = strFQDNSource;
	}// setFQDN mutator property
	//
	//
	/**
	 *  Synchronized accessor property to get the port number used by the SMTP 
	 *  server.
	 *  @return the port number used by the SMTP server
	 */
	public synchronized int getPort () { return this.iPort; }// getPort accessor property
	//
	//
	/**
	 *  Synchronized mutator property to set the port number used by the SMTP server.
	 *  @param iPortSource is the port number used by the SMTP server.
	 */
	public synchronized void setPort (final int iPortSource) {
		this.iPort = iPortSource;
	}// setPort mutator property
	//
	//
	/**
	 *  Synchronized accessor property to get the name of the SMTP server's 
	 *  user 'account' to further allow the sending of emails if required.
	 *  @return the SMTP server's user name to further allow the sending of emails if required.
	 */
	public synchronized String getUserName () { return this.strUserName; }// accessor property
	//
	//
	/**
	 *  Synchronized mutator property to set the name of the SMTP server's user 
	 *  'account' to further allow the sending of emails if required.
	 *  @param strUserNameSource is the sMTP server's user name to further allow the sending of emails if required.
	 */
	public synchronized void setUserName (final String strUserNameSource) {
		this.strUserName = strUserNameSource;
	}// mutator property
	//
	//
	/**
	 *  Synchronized accessor property to get the name of the SMTP server's 
	 *  user 'account' password to further allow the sending of emails if required.
	 *  @return the name of the SMTP server's user 'account' password to further allow the sending of emails if required.
	 */
	public synchronized String getPassword () { return this.strPassword; }// accessor property
	//
	//
	/**
	 *  Synchronized mutator property to set the name of the SMTP server's user 
	 *  'account' password to further allow the sending of emails if required.
	 *  @param strPasswordSource is the name of the SMTP server's user 'account' password to further allow the sending of emails if required.
	 */
	public synchronized void setPassword (final String strPasswordSource) {
		this.strPassword = strPasswordSource;
	}// mutator property
	//
	//
	/**
	 *  Synchronized accessor property to find whether the mail server requires TLS.
	 *  @return <b>true</b> only if TLS is required; otherwise <b>false.</b> 
	 */
	public synchronized boolean getTLSRequirement () {
		return this.bIsTLSRequired;
	}// getTLSRequirement accessor property
	//
	//
	/**
	 *  Synchronized mutator property to set the 'Is TLS required' test tab setting.
	 *  @param bIsTLSRequiredSource carries the TLS requirement of this mail server; this parameter can only be <b>true</b> or <b>false.</b>
	 */
	public synchronized void setTLSRequirement (final boolean bIsTLSRequiredSource) {
		this.bIsTLSRequired = bIsTLSRequiredSource;
	}// setTLSRequirement mutator property
	//
	//
	/**
	 *  Synchronized accessor property to get the sender's mail name of this mail server.
	 *  @return the sender's mail name of this mail server
	 */
	public synchronized String getSendersName () { return this.strSenderName; }// getSendersName accessor property
	//
	//
	/**
	 *  Synchronized mutator property to set the sender's mail name of this mail server.
	 *  @param strSendersNameSource is the sender's mail name of this mail server.
	 */
	public synchronized void setSendersName (final String strSendersNameSource) {
		this.strSenderName = strSendersNameSource;
	}// setSendersName mutator property
	//
	//
	/**
	 *  Synchronized accessor property to get the sender's mail address of this mail server.
	 *  @return the sender's mail address of this mail server
	 */
	public synchronized String getSendersEmailAddress () {
		return this.strSenderEmail;
	}// accessor property
	//
	//
	/**
	 *  Synchronized mutator property to set the sender's mail address of this mail server.
	 *  @param strSendersEmailAddressSource is the sender's mail address of this mail server
	 */
	public synchronized void setSendersEmailAddress (final String strSendersEmailAddressSource) {
		this.strSenderEmail = strSendersEmailAddressSource;
	}// setSendersEmailAddress mutator property
	//
	//
	/**
	 *  Synchronized accessor property to get the attachment size limit from the SMTP server.
	 *  @return the attachment size limit from the SMTP server.
	 */
	public synchronized String getAttachmentSizeLimit () { return this.strAttachmentSizeLimit; }// accessor property
	//
	//
	/**
	 * Synchronized mutator property to set the attachment size limit of mail messages.
	 * @param strAttachmentSizeLimitSource carries the attachment size limit of mail messages
	 */
	public synchronized void setAttachmentSizeLimit (final String strAttachmentSizeLimitSource) {
		this.strAttachmentSizeLimit = strAttachmentSizeLimitSource;
	}// setAttachmentSizeLimit mutator property
	//
	//
	/**
	 * Synchronized accessor property to find whether there is a need to load the SMTP settings from the disk again.
	 *  @return <b>true</b> if the SMTP server settings are needed to be re-read; otherwise <b>false.</b> 
	 */
	public synchronized boolean getRereadIndicator () {
		return this.bIsRereadRequired;
	}// getRereadIndicator accessor property
	//
	//
	/**
	 * Synchronized mutator property to specify whether there is a need to load 
	 * the SMTP settings from the disk again.
	 * @param bRereadRequired carries a <b>true</b> if the SMTP settings are to be re-read ; and <b>false</b> if not required to be re-read.
	 */
	public synchronized void setRereadIndicator (final boolean bRereadRequired) {
		this.bIsRereadRequired = bRereadRequired;
	}// setRereadIndicator mutator property
	//
	//
	/**
	 * Synchronized accessor property to find whether a mail server is being checked for.
	 * @return <b>true</b> only if a mail server is being checked; otherwise <b>false</b>
	 */
	public synchronized boolean getTestConnectionIndicator () {
		return this.bAreWeTesting;
	}// getTestConnectionIndicator accessor property
	//
	//
	/**
	 * Synchronized mutator property to set the test connection indicator.
	 * @param bAreWeTestingSource can only <b>true</b> or <b>false</b>
	 */
	public synchronized void setTestConnectionIndicator (final boolean bAreWeTestingSource) {
		this.bAreWeTesting = bAreWeTestingSource;
	}// setTestConnectionIndicator Mutator property
	//
	//
	/**
	 *  Synchronized method to clear all fields.
	 */
	public synchronized void clearFields () {
		setFQDN (null);
		setPort (-1);
		setUserName (null);
		setPassword (null);
		setTLSRequirement (false);
		setSendersName (null);
		setSendersEmailAddress (null);
		setAttachmentSizeLimit (null);
	}// clearFields method

	/**
	 * Synchronized method to read the saved SMTP server settings from the disk and set them into this class.
	 * 
	 * @throws IOException, if an IO error occurs
	 */
	public synchronized void readSavedFields () throws IOException {
		InputStream isProperties = null;
		try {
			st_logger.trace ("Entering the method");

			final String strPathToARTConfigurationFile = ARTUtilities.homePath + File.separator + "conf" + 
					File.separator + "rcladmin" + File.separator + "RCLServerAdminConfiguration.properties";

			st_logger.debug ("The absolute path to the ART configuration file is as follows.");
			st_logger.debug (strPathToARTConfigurationFile);

			final PropertiesConfiguration propConfiguration = new PropertiesConfiguration ();
			propConfiguration.setListDelimiter ('=');
			isProperties = new FileInputStream (strPathToARTConfigurationFile);
			propConfiguration.load (isProperties);

			if (null != propConfiguration.getProperty ("FQDN") && 
					!((String) propConfiguration.getProperty ("FQDN")).isEmpty ()) {
				setFQDN ((String) propConfiguration.getProperty ("FQDN"));
			}

			if (null != propConfiguration.getProperty ("Port") && 
					!((String) propConfiguration.getProperty ("Port")).isEmpty ()) {
				setPort (new Integer ((String) propConfiguration.getProperty ("Port")));
			}

			if (null != propConfiguration.getProperty ("UserName") && 
					!((String) propConfiguration.getProperty ("UserName")).isEmpty ()) {
				setUserName ((String) propConfiguration.getProperty ("UserName"));
			}

			if (null != propConfiguration.getProperty ("IsTLSRequired") && 
					!((String) propConfiguration.getProperty ("IsTLSRequired")).isEmpty ()) {

				if (((String) propConfiguration.getProperty ("IsTLSRequired")).equalsIgnoreCase ("true") || 
						((String) propConfiguration.getProperty ("IsTLSRequired")).equalsIgnoreCase ("1")) {
					setTLSRequirement (true);
				}// if TLS is required
				else { setTLSRequirement (false); }// otherwise
			}// if the TLS Requirement field is not empty

			if (null != propConfiguration.getProperty ("SendersName") && 
					!((String) propConfiguration.getProperty ("SendersName")).isEmpty ()) {
				setSendersName ((String) propConfiguration.getProperty ("SendersName"));
			}

			if (null != propConfiguration.getProperty ("SendersMail") && 
					!((String) propConfiguration.getProperty ("SendersMail")).isEmpty ()) {
				setSendersEmailAddress ((String) propConfiguration.getProperty ("SendersMail"));
			}

			if (null != propConfiguration.getProperty ("AttachmentSizeLimit") && 
					!((String) propConfiguration.getProperty ("AttachmentSizeLimit")).isEmpty ()) {
				setAttachmentSizeLimit ((String) propConfiguration.getProperty ("AttachmentSizeLimit"));
			}

			// if the user name is set - only then we will bother about the password
			if (null != this.strUserName) {
				setPassword (ARTUtilities.readPassword ("Mail"));
			}// if a user name is set
			setRereadIndicator (false);
		} catch (Exception e) {
			st_logger.error ("An unknown error has occurred.");
			st_logger.error (e.getMessage (), e);
			throw (e instanceof IOException) ? (IOException) e : new IOException (e);
		} finally {
			if (null != isProperties) { isProperties.close (); }
		}// finally block
		st_logger.trace ("Leaving the method");
	}// readSavedFields method
	//
	//
	private String strFQDN = null;
	private int iPort = -1;
	private String strUserName = null;
	private String strPassword = null;
	private boolean bIsTLSRequired = false;
	private String strSenderName = null;
	private String strSenderEmail = null;
	private String strAttachmentSizeLimit = null;
	private boolean bIsRereadRequired = true;
	private boolean bAreWeTesting = false;
	//
	//
	private static SMTPServerSettingsBean st_objSMTPSettingsBean = null;
	//
	//
	private static final Logger st_logger = LogManager.getLogger (SMTPServerSettingsBean.class);
}// SMTPServerSettingsBean class
