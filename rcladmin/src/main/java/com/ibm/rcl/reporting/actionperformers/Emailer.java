package com.ibm.rcl.reporting.actionperformers;

import com.ibm.rcl.reporting.datamodel.EmailSpecificationsBean;
import com.ibm.rcl.reporting.datamodel.SMTPServerSettingsBean;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.mail.internet.MimeUtility;

import org.apache.commons.mail.DefaultAuthenticator;
import org.apache.commons.mail.EmailAttachment;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.HtmlEmail;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class handles actions that involve mailing. It is the workhorse class of the action
 * runtime package because it takes care of business logic for mailing.
 * 
 */
public class Emailer implements IARTWorkHorse
{
	/**
	 * This method is responsible for doing the work of sending an email with an attachment.
	 * The job of reading the email settings and attachments is to be done before calling this
	 * method, otherwise expect runtime errors or nothing.
	 * @throws Exception in case errors occur with the APIs. Nested exceptions include IO errors and
	 * Mail server errors.
	 */
	@Override
	public synchronized void execute() throws Exception
	{
		// Both beans come from getInstance rather than being passed in. Because execute is
		// synchronized, calls on one Emailer run one at a time against them.
		EmailSpecificationsBean objEmailSpecificationBean = EmailSpecificationsBean.getInstance();
		SMTPServerSettingsBean objSMTPBean = SMTPServerSettingsBean.getInstance();
		try
		{
			st_logger.trace("Entering the method");
		
			HtmlEmail objApacheEmailer = new HtmlEmail(); // Instantiate the Apache emailer object.
			
			// We will not read the SMTP fields if we just clicked the Test Settings button.
			if ((!objSMTPBean.getTestConnectionIndicator()) && (objSMTPBean.getRereadIndicator() || (null == objSMTPBean.getFQDN())))
			{
				// Only read the fields if the fully qualified domain name is null, or the user specifically asked for SMTP server settings
				// to be re-read.
				objSMTPBean.clearFields();
				objSMTPBean.readSavedFields();
			}

			// Now set all the SMTP settings into the emailer object.
			if ((null != objSMTPBean.getUserName()) && (0 < objSMTPBean.getUserName().length()) && (null != objSMTPBean.getPassword()) && 
				(0 < objSMTPBean.getPassword().length()))
			{
				// Credentials are set only when both user name and password are non-empty.
				// URLDecoder turns '+' into a space and '%xx' into bytes, so the stored values
				// must be URL-encoded.
				objApacheEmailer.setAuthenticator(new DefaultAuthenticator(URLDecoder.decode(objSMTPBean.getUserName(), "UTF-8"), 
					URLDecoder.decode(objSMTPBean.getPassword(), "UTF-8")));
			}
			// With StartTLS required, a server that does not offer STARTTLS makes the send fail
			// instead of continuing unencrypted.
			if (true == objSMTPBean.getTLSRequirement())
			{
				objApacheEmailer.setStartTLSEnabled(true);
				objApacheEmailer.setStartTLSRequired(true);
			}
			if (465 == objSMTPBean.getPort())
			{
				// Port 465 uses a direct SSL connection.
				objApacheEmailer.setSSLOnConnect(true);
				// The server certificate must match the host name, or the connection is refused.
				objApacheEmailer.setSSLCheckServerIdentity(true);
			}
			
			objApacheEmailer.setCharset("UTF-8");
			// Valid recipients still get the message when the server rejects some other addresses.
			objApacheEmailer.setSendPartial(true);
			objApacheEmailer.setSocketConnectionTimeout(60000); // 60 second connection timeout.
			objApacheEmailer.setSocketTimeout(60000); // 60 second timeout.			
			objApacheEmailer.setHostName(objSMTPBean.getFQDN());
			objApacheEmailer.setSmtpPort(objSMTPBean.getPort());
			// From and Reply-To carry the same decoded sender, so replies go back to the sender. A
			// null address or name makes URLDecoder throw, and the general handler logs and
			// rethrows it.
			objApacheEmailer.setFrom(URLDecoder.decode(objSMTPBean.getSendersEmailAddress(), "UTF-8"), URLDecoder.decode(objSMTPBean.getSendersName(), "UTF-8"));
			objApacheEmailer.addReplyTo(URLDecoder.decode(objSMTPBean.getSendersEmailAddress(), "UTF-8"), URLDecoder.decode(objSMTPBean.getSendersName(), "UTF-8"));
			
			// Add the TO, CC and BCC recipients, decoding each address.
			if (null != objEmailSpecificationBean.getListOfTORecipients())
			{
				// An empty list adds nothing. An address that addTo rejects throws EmailException
				// and stops the whole send.
				for (int iLoopCounter = 0; iLoopCounter < objEmailSpecificationBean.getListOfTORecipients().size(); iLoopCounter++)
				{
					objApacheEmailer.addTo(URLDecoder.decode(objEmailSpecificationBean.getListOfTORecipients().get(iLoopCounter), "UTF-8"));
				}
			}
			
			if (null != objEmailSpecificationBean.getListOfCCRecipients())
			{
				for (int iLoopCounter = 0; iLoopCounter < objEmailSpecificationBean.getListOfCCRecipients().size(); iLoopCounter++)
				{
					objApacheEmailer.addCc(URLDecoder.decode(objEmailSpecificationBean.getListOfCCRecipients().get(iLoopCounter), "UTF-8"));
				}
			}
			
			if (null != objEmailSpecificationBean.getListOfBCCRecipients())
			{
				for (int iLoopCounter = 0; iLoopCounter < objEmailSpecificationBean.getListOfBCCRecipients().size(); iLoopCounter++)
				{
					objApacheEmailer.addBcc(URLDecoder.decode(objEmailSpecificationBean.getListOfBCCRecipients().get(iLoopCounter), "UTF-8"));
				}
			}
	
			// Each key is the attachment's display name and each value is its file path. The order
			// follows the map's iteration order.
			if (null != objEmailSpecificationBean.getMapOfAttachments())
			{
				// If there are any attachments, add them next.
				Set<Map.Entry<String, String>> setAttachmentFormats = objEmailSpecificationBean.getMapOfAttachments().entrySet();
				Iterator<Map.Entry<String, String>> itAttachmentsFormats = setAttachmentFormats.iterator();
				// Attachments that bring the running total over the attachment size limit (in MB) from the email settings are skipped.
				long totalattachmentsize = 0;
				while (itAttachmentsFormats.hasNext())
				{
					Map.Entry<String, String> mapEntry = itAttachmentsFormats.next();
					String strFileName = mapEntry.getKey();
					String strFilePath = mapEntry.getValue();
					// find the file size.
					File attachment = new File(strFilePath);
					// File.length returns 0 for a missing file, so such a file adds nothing to the
					// total and only fails when it is attached.
					long attachmentsize = attachment.length();
					// A skipped file's size stays in the total, so once the limit is passed every
					// later attachment is skipped as well.
					totalattachmentsize += attachmentsize;							
					// The limit is in MB. For example, a limit of 10 allows 10*1024*1024 =
					// 10,485,760 bytes. A total equal to that is kept, and one byte more is
					// skipped.
					if (totalattachmentsize > (new Long(objSMTPBean.getAttachmentSizeLimit()))*1024*1024)
					{
						continue;
					}
					try
					{
						EmailAttachment objAttachment = new EmailAttachment();
						objAttachment.setDisposition(EmailAttachment.ATTACHMENT);
						// "B" gives RFC 2047 Base64 encoding so non-ASCII names survive in
						// headers. All-ASCII names come back unchanged.
						strFileName = MimeUtility.encodeText(strFileName, "UTF-8", "B");
						objAttachment.setDescription(strFileName); // The description of the attachment.
						objAttachment.setName(strFileName); // The name of the attachment.
						objAttachment.setPath(strFilePath); // Specify the path.
						// If attach fails, the error is logged and this attachment is dropped
						// while the send goes on.
						objApacheEmailer.attach(objAttachment);				
					}
					catch (Exception e)
					{
						// If for some reason, the file should be missing, we just log the error and continue with the rest of the attachments.
						st_logger.debug("The following attachment file was not found.");
						st_logger.debug(mapEntry.getValue());
					}
				}
			}
			// The subject is URL-decoded, but the HTML body below is used as given.
			objApacheEmailer.setSubject(URLDecoder.decode(objEmailSpecificationBean.getSubject(), "UTF-8"));
			objApacheEmailer.setHtmlMsg(objEmailSpecificationBean.getBody());
			// If send throws, the clearing below is skipped and the finally block clears the bean
			// instead.
			objApacheEmailer.send();
			st_logger.info("An email was successfully sent with the following subject.");
			st_logger.info(objEmailSpecificationBean.getSubject());
			// We will clear these fields here clearly because the email object has already been flushed.
			if (null != objEmailSpecificationBean.getListOfTORecipients())
			{
				objEmailSpecificationBean.getListOfTORecipients().clear();
			}
			if (null != objEmailSpecificationBean.getListOfCCRecipients())
			{
				objEmailSpecificationBean.getListOfCCRecipients().clear();
			}
			if (null != objEmailSpecificationBean.getListOfBCCRecipients())
			{
				objEmailSpecificationBean.getListOfBCCRecipients().clear();
			}
			objEmailSpecificationBean.setSubject("");
			objEmailSpecificationBean.setBody("");
			objEmailSpecificationBean.setLocale("");
			if (null != objEmailSpecificationBean.getMapOfAttachments())
			{
				objEmailSpecificationBean.getMapOfAttachments().clear();
			}
		}
		catch (EmailException e)
		{
			st_logger.error("An email error has occurred.");
			st_logger.error(e.getMessage(), e);
			// Each handler rethrows after logging, so the caller always sees the failure.
			throw e;
		}
		catch (UnsupportedEncodingException uee)
		{
			st_logger.error("A Unsupported Character Encoding error has occurred.");
			st_logger.error(uee.getMessage(), uee);
			throw uee;
		}
		catch (Exception e)
		{
			st_logger.error("An unknown error has occurred.");
			st_logger.error(e.getMessage(), e);
			throw e;
		}
		finally
		{
			// We will clear these fields here whether or not an exception was encountered.
			if (null != objEmailSpecificationBean.getListOfTORecipients())
			{
				// Clearing in finally means a failed send leaves no recipients, subject, body or
				// attachments behind for the next execute call.
				objEmailSpecificationBean.getListOfTORecipients().clear();
			}
			if (null != objEmailSpecificationBean.getListOfCCRecipients())
			{
				objEmailSpecificationBean.getListOfCCRecipients().clear();
			}
			if (null != objEmailSpecificationBean.getListOfBCCRecipients())
			{
				objEmailSpecificationBean.getListOfBCCRecipients().clear();
			}
			objEmailSpecificationBean.setSubject("");
			objEmailSpecificationBean.setBody("");
			objEmailSpecificationBean.setLocale("");
			if (null != objEmailSpecificationBean.getMapOfAttachments())
			{
				objEmailSpecificationBean.getMapOfAttachments().clear();
			}
		}
		// This is reached only when no exception was thrown.
		st_logger.trace("Leaving the method");
	}
	
	private static final Logger st_logger = LogManager.getLogger(Emailer.class);
}
