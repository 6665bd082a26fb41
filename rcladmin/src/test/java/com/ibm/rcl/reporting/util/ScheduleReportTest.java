/*
 * Checks scheduled reports from saving through to mailing. It uses the shared home folder and
 * database from ReportingTestSupport, plus a GreenMail SMTP server on a free loopback port. Setup
 * stores SMTP settings that point at that server and writes two configuration files: an output
 * folder for tag files, and a mapping from a product to a persistent id. The schedule helper saves
 * a definition and a daily schedule through the page's servlets. makeDue then rewrites a schedule
 * file so that its next run time is the current hour. After that,
 * GenerateReport.runReportDefinitions builds, saves, tags and mails the due reports and marks
 * ended ones expired, and the test checks each of these results.
 */
package com.ibm.rcl.reporting.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jakarta.mail.BodyPart;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/** Scheduled reports: saved and read on the reporting page, then built and mailed by the hourly run when due. */
class ScheduleReportTest {

	private static GreenMail smtp;
	private static Path schedules;

	@BeforeAll
	static void start() throws Exception {
		ReportingTestSupport.start("schedule");
		int port;
		// Binding port 0 on loopback reveals a free port number. The socket is closed when the
		// block ends, which leaves the port for GreenMail to bind.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		MockHttpServletResponse response = new MockHttpServletResponse();
		// These SMTP settings point at the GreenMail server with TLS off, so the mails the run
		// sends arrive there.
		new SaveGlobalSMTPSettings().doPost(ReportingTestSupport.request("POST", "FQDN", "127.0.0.1", "Port", Integer.toString(port), "IsTLSRequired", "0",
				"SendersName", "Reports", "SendersMail", "reports@example.com", "AttachmentSizeLimit", "5"), response);
		assertEquals(200, response.getStatus());
		Path conf = ReportingTestSupport.home.resolve("conf/rcladmin");
		// Backslashes are replaced with forward slashes, so a Windows path is not read as escape
		// sequences by the properties format.
		Files.writeString(conf.resolve("ILMTTagConfiguration.properties"), "license.metric.logger.output.dir=" + ReportingTestSupport.home.resolve("slm").toString().replace('\\', '/') + "\n");
		// The backslash escapes the space, so the properties key is the product name including its
		// space.
		Files.writeString(conf.resolve("productToPersistentIdMapping.properties"), "RCL\\ Designer=rcl-designer-01\n");
		// Schedule files are kept in a folder named after the session user.
		schedules = ReportingTestSupport.home.resolve("Reports/Schedules/alice");
	}

	@AfterAll
	static void stop() throws Exception {
		smtp.stop();
		ReportingTestSupport.stop();
	}

	/** Defines a report of the usage over the last 12 months and schedules it daily at 09:00; returns the answer, the next run time. */
	private static String schedule(String strName, String strMetric, String strLifetimeStart, String strLifetimeEnd, String... strarrFormats) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The schedule saved below refers to this definition by the same name, metric and creation
		// time 1000.
		new SaveReportDefinitionDetails().doPost(ReportingTestSupport.request("POST", "Name", strName, "Metric", strMetric, "Original_Metric", strMetric,
				"Creation_Time", "1000", "Server_0", ReportingTestSupport.SERVER, "UserGivenNames_0", "Lab", "Product_0", "RCL Designer", "Product_1", "RCL Tester",
				"Frequency", "Daily", "Start_Date_Span", "3", "Start_Date_Hops", "12", "End_Date_Span", "1", "End_Date_Hops", "0", "Locale_Code", "en-us",
				"Offset", "0", "TimeZoneID", "GMT"), response);
		// The lifetime arguments are year-month-day strings. Swapping them gives a lifetime that
		// ends before it starts.
		List<String> liParameters = new ArrayList<String>(List.of("Name", strName, "Metric", strMetric, "Original_Metric", strMetric, "Creation_Time", "1000",
				"Original_Schedule_Status", "Enabled", "Latest_Schedule_Status", "Enabled", "Lifetime_Start_Date", strLifetimeStart, "Lifetime_End_Date",
				strLifetimeEnd, "Schedule_Frequency_Type", "Daily", "Schedule_Frequency_Category", "0", "Schedule_Frequency_Option_0", "1",
				"Schedule_Frequency_Option_1", "09", "EmailToRecipients", "admin@example.com", "Schedule_Email_Status", "Enabled", "Email_Locale", "en-us",
				"Locale_Code", "en-us", "Offset", "0", "TimeZoneID", "GMT"));
		// Export formats are numbered from 0 in the order they are given.
		for (int i = 0; i < strarrFormats.length; i++)
			liParameters.addAll(List.of("ExportFormat_" + i, strarrFormats[i]));
		response = new MockHttpServletResponse();
		new SaveScheduledReportDefinitionDetails().doPost(ReportingTestSupport.request("POST", liParameters.toArray(new String[0])), response);
		assertEquals(200, response.getStatus());
		// The body is the next run time in epoch milliseconds, or "-1" when no run falls within
		// the lifetime.
		return response.getContentAsString();
	}

	/** Lets the schedule fall due: its next run time becomes the current hour, as when that hour has come. */
	private static void makeDue(Path scheduleFile, long lHour) throws Exception {
		// The pattern also accepts a negative time such as -1, so a schedule saved with no next
		// run can still be made due.
		Files.writeString(scheduleFile, Files.readString(scheduleFile).replaceAll("<next_run_time>-?\\d+</next_run_time>", "<next_run_time>" + lHour + "</next_run_time>"));
	}

	@Test
	void dueSchedulesAreBuiltAndMailedAndEndedOnesExpire() throws Exception {
		// lHour is the current time cut down to the start of its hour, in epoch ms; for example
		// 10:37:12 becomes 10:00:00. The run names its saved files, tag file and attachments with
		// this value.
		long lNow = System.currentTimeMillis(), lHour = lNow - lNow % 3600000L;
		// The next run time that is returned must lie in the future.
		assertTrue(Long.parseLong(schedule("ILMT_Peaks", "Peak Usage", "2026-01-01", "2030-12-31", "0", "3")) > lNow);
		assertTrue(Long.parseLong(schedule("Licences", "License Details", "2026-01-01", "2030-12-31", "3")) > lNow);
		// an end before the start: no run lies in the lifetime and the schedule is saved expired
		assertEquals("-1", schedule("Backwards", "User Based", "2030-12-31", "2026-01-01", "0"));
		// An expired schedule carries "===Expired" in its file name where an active one carries
		// "===Enabled".
		assertTrue(Files.exists(schedules.resolve("Backwards_User Based===Expired&1000.xml")));

		MockHttpServletResponse response = new MockHttpServletResponse();
		new ReadScheduledReportDefinitionDetails().doGet(ReportingTestSupport.request("GET", "Name", "ILMT_Peaks", "Metric", "Peak Usage", "Schedule_Status",
				"Enabled", "Creation_Time", "1000", "Locale_Code", "en-us", "Offset", "0", "TimeZoneID", "GMT"), response);
		String strDetails = response.getContentAsString();
		// The recipient address comes back URL-encoded, with "@" as %40.
		assertTrue(strDetails.startsWith("Name=ILMT_Peaks&Metric=Peak Usage&Creation_Time=1000") && strDetails.contains("&Lifetime_Start_Date=2026-01-01")
				&& strDetails.contains("&EmailToRecipients=admin%40example.com") && strDetails.contains("&ExportFormat_1=3"), strDetails);

		Path peaks = schedules.resolve("ILMT_Peaks_Peak Usage===Enabled&1000.xml");
		makeDue(peaks, lHour);
		makeDue(schedules.resolve("Licences_License Details===Enabled&1000.xml"), lHour);
		// A third schedule is made by copying the Licences one, moving its end date into the past
		// and setting an old next run time. The run must then expire it rather than build it.
		Path ended = schedules.resolve("Licences_License Details===Enabled&1000.xml").resolveSibling("Ended_User Count===Enabled&1000.xml");
		Files.copy(schedules.resolve("Licences_License Details===Enabled&1000.xml"), ended);
		Files.writeString(ended, Files.readString(ended).replace("<end_date>2030-12-31</end_date>", "<end_date>2026-02-01</end_date>")
				.replaceAll("<next_run_time>-?\\d+</next_run_time>", "<next_run_time>1000</next_run_time>"));

		new GenerateReport().runReportDefinitions();

		// The run renames the ended schedule's file from Enabled to Expired.
		assertTrue(Files.exists(schedules.resolve("Ended_User Count===Expired&1000.xml")));
		// After the run, the next run time of the due schedule has moved past the current hour.
		assertTrue(Long.parseLong(Files.readString(peaks).replaceAll("(?s).*<next_run_time>(\\d+)</next_run_time>.*", "$1")) > lHour);
		Path saved = ReportingTestSupport.home.resolve("Reports/SavedReportData/Scheduled/alice");
		// Scheduled output is stored under the Scheduled folder and keyed by the run hour, not by
		// the creation time. The .txt file holds the configuration, with Creation_Time set to that
		// hour.
		assertTrue(Files.readString(saved.resolve("ILMT_Peaks_Peak Usage&" + lHour + ".xml")).contains("<Peak_Usage>3</Peak_Usage>"));
		assertTrue(Files.readString(saved.resolve("ILMT_Peaks_Peak Usage&" + lHour + ".txt")).startsWith("Name=ILMT_Peaks&Metric=Peak Usage&Creation_Time=" + lHour));
		// The tag file is named from the mapped persistent id and the run hour, and it must hold
		// the peak of 3.
		String strTag = Files.readString(ReportingTestSupport.home.resolve("slm/rcl-designer-01_" + lHour + ".slmtag"));
		assertTrue(strTag.contains("<Value>3</Value>"), strTag);

		// Waits up to 5 s for at least two mails. The else branch below fails on any mail other
		// than the two expected reports.
		assertTrue(smtp.waitForIncomingEmail(5000, 2));
		for (MimeMessage mail : smtp.getReceivedMessages()) {
			assertEquals("admin@example.com", mail.getAllRecipients()[0].toString());
			Multipart parts = (Multipart) mail.getContent();
			List<String> liNames = new ArrayList<String>();
			// Part 0 is the body text, so attachments start at index 1.
			for (int i = 1; i < parts.getCount(); i++)
				liNames.add(parts.getBodyPart(i).getFileName());
			if (mail.getSubject().equals("Scheduled report generated: ILMT_Peaks")) {
				// The two requested formats produce a csv and a tsv named
				// "<name>_<metric>_<hour>". They are sorted because the order of the attachments
				// is not asserted.
				assertEquals(List.of("ILMT_Peaks_Peak Usage_" + lHour + ".csv", "ILMT_Peaks_Peak Usage_" + lHour + ".tsv"), liNames.stream().sorted().toList());
				BodyPart csv = parts.getBodyPart(1 + liNames.indexOf("ILMT_Peaks_Peak Usage_" + lHour + ".csv"));
				assertTrue(new String(csv.getInputStream().readAllBytes(), "UTF-8").contains("\"Mar 2, 2026\",RCL Designer,3"));
				assertTrue(GreenMailUtil.getBody(parts.getBodyPart(0)).contains("ILMT_Peaks"));
			} else {
				assertEquals("Scheduled report generated: Licences", mail.getSubject());
				// This report arrives as a single zip attachment, named with "&" before the hour,
				// unlike the other report's files.
				assertEquals(List.of("Licences_License Details&" + lHour + ".zip"), liNames);
				List<String> liEntries = new ArrayList<String>();
				String strDetailed = null;
				BodyPart zip = parts.getBodyPart(1);
				// The zip part is read fully into memory and walked entry by entry. Only the text
				// of the detailed tsv is kept.
				try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zip.getInputStream().readAllBytes()))) {
					for (ZipEntry entry; null != (entry = zis.getNextEntry());) {
						liEntries.add(entry.getName());
						if (entry.getName().endsWith("_Detailed_Attachment.tsv"))
							strDetailed = new String(zis.readAllBytes(), "UTF-8");
					}
				}
				// The summary entry must come before the detailed entry.
				assertEquals(List.of("Licences_License Details&" + lHour + "_Summary_Attachment.tsv", "Licences_License Details&" + lHour + "_Detailed_Attachment.tsv"), liEntries);
				// The detailed row lists product, server label, license type, version, the two
				// dates and the quantity of 3, separated by tabs.
				assertTrue(strDetailed.contains("RCL Tester\tLab (lic1_27000)\tTokens\t8.1\tJan 1, 2026\tDec 31, 2027\t3"), strDetailed);
			}
		}
	}
}
