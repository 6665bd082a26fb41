/*
 * Drives the three SMTP settings servlets in turn against a local GreenMail SMTP server. The save
 * step writes the settings and a password file under the reporting home. The read step returns the
 * settings as a query string. The test-mail step logs in with the posted password, or with the
 * stored one when none is posted. All steps sit in one test method because each later step depends
 * on what the save wrote. The GreenMail server and its port are shared statically by the setup,
 * the teardown and the test.
 */
package com.ibm.rcl.reporting.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rcl.reporting.datamodel.SMTPServerSettingsBean;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/** The SMTP settings of the global settings page: saved (password encrypted), read, and tried with a test mail. */
class SmtpSettingsTest {

	/**
	 * GreenMail keeps every message it receives for the whole class, so the message counts in the
	 * test add up from step to step.
	 */
	private static GreenMail smtp;
	/**
	 * Held as text because every servlet takes the port as a request parameter.
	 */
	private static String port;

	@BeforeAll
	static void startSmtpServer() throws Exception {
		// Must run before any servlet, because the test later checks files under
		// ReportingTestSupport.home.
		ReportingTestSupport.startHome("smtp");
		// Binding port 0 on loopback lets the system choose a free port. The socket closes at once
		// so that GreenMail can bind the same number.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = Integer.toString(socket.getLocalPort());
		}
		smtp = new GreenMail(new ServerSetup(Integer.parseInt(port), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		// This account is the only login the server accepts, and the wrong-password step relies on
		// that.
		smtp.setUser("reports@example.com", "mailer", "s3cret");
		smtp.start();
	}

	@AfterAll
	static void stopSmtpServer() {
		smtp.stop();
	}

	@Test
	void settingsAreSavedReadAndATestMailIsSentWithTheStoredPassword() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		new SaveGlobalSMTPSettings().doPost(ReportingTestSupport.request("POST", "FQDN", "127.0.0.1", "Port", port, "UserName", "mailer", "Password", "s3cret",
				"IsTLSRequired", "0", "SendersName", "Reports", "SendersMail", "reports@example.com", "AttachmentSizeLimit", "5"), response);
		assertEquals(200, response.getStatus());
		Path cipher = ReportingTestSupport.home.resolve("Reports/Mail/SMTPPasswordCipher.bin");
		// ISO-8859-1 maps each byte to exactly one char, so the check sees the raw file. It only
		// proves the plain password is not stored as it is.
		assertFalse(new String(Files.readAllBytes(cipher), "ISO-8859-1").contains("s3cret"));

		response = new MockHttpServletResponse();
		new ReadGlobalSMTPSettings().doGet(ReportingTestSupport.request("GET"), response);
		// The password is left out of the read result, and the fields come in a fixed order, so
		// the expected string follows that order.
		assertEquals("FQDN=127.0.0.1&Port=" + port + "&UserName=mailer&IsTLSRequired=0&SendersName=Reports&SendersMail=reports@example.com&AttachmentSizeLimit=5",
				response.getContentAsString());

		// no password sent: the stored one is used
		response = new MockHttpServletResponse();
		new TestGlobalSMTPSettings().doPost(ReportingTestSupport.request("POST", "FQDN", "127.0.0.1", "Port", port, "UserName", "mailer", "IsTLSRequired", "0",
				"SendersName", "Reports", "SendersMail", "reports@example.com", "ReceiverEmail", "admin@example.com", "Locale", "en"), response);
		assertEquals(200, response.getStatus());
		// Waits up to 5000 ms for one message; false would mean the login with the stored password
		// failed.
		assertTrue(smtp.waitForIncomingEmail(5000, 1));
		MimeMessage mail = smtp.getReceivedMessages()[0];
		assertEquals("Test mail of the license administration and reporting server", mail.getSubject());
		assertEquals("admin@example.com", mail.getAllRecipients()[0].toString());
		assertTrue(GreenMailUtil.getBody(mail).contains("The SMTP server settings are valid"));

		// a wrong password is refused by the server
		response = new MockHttpServletResponse();
		new TestGlobalSMTPSettings().doPost(ReportingTestSupport.request("POST", "FQDN", "127.0.0.1", "Port", port, "UserName", "mailer", "Password", "wrong",
				"IsTLSRequired", "0", "SendersName", "Reports", "SendersMail", "reports@example.com", "ReceiverEmail", "admin@example.com", "Locale", "en"), response);
		// The server refuses the login and the servlet answers 500; the count staying at 1 on the
		// next line shows no second mail arrived.
		assertEquals(500, response.getStatus());
		assertEquals(1, smtp.getReceivedMessages().length);

		// no password sent for another server name: the stored one is not handed to it
		response = new MockHttpServletResponse();
		new TestGlobalSMTPSettings().doPost(ReportingTestSupport.request("POST", "FQDN", "localhost", "Port", port, "UserName", "mailer", "IsTLSRequired", "0",
				"SendersName", "Reports", "SendersMail", "reports@example.com", "ReceiverEmail", "admin@example.com", "Locale", "en"), response);
		assertNull(SMTPServerSettingsBean.getInstance().getPassword());

		// a password holding a word such as "update" is saved as it is
		response = new MockHttpServletResponse();
		new SaveGlobalSMTPSettings().doPost(ReportingTestSupport.request("POST", "FQDN", "127.0.0.1", "Port", port, "UserName", "mailer", "Password", "update2026",
				"IsTLSRequired", "0", "SendersName", "Reports", "SendersMail", "reports@example.com", "AttachmentSizeLimit", "5"), response);
		// The status alone shows the save accepted a password that contains the word update.
		assertEquals(200, response.getStatus());
	}
}
