/*
 * Takes a report through running, exporting, saving, reopening and deleting, against the usage
 * that ReportingTestSupport loads into the database. GetGridBasedReportData computes the report.
 * WriteExportedDataFiles writes csv, tsv and json files of it, which ExportReportData then serves
 * by file name. SaveReportData stores the report with its configuration under the user's Manual
 * folder. GetSavedReportNames, ReadSavedReportDetails and ReadSavedReportData then find it again
 * by the save time that the listing reports. Controllers that read the environment receive one
 * through withEnvironment, and every call goes through call, which requires status 200.
 */
package com.ibm.rcl.reporting.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rcl.reporting.dataProviders.GetGridBasedReportData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.core.env.StandardEnvironment;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.util.ReflectionTestUtils;

/** A report run on the reporting page, exported, saved, listed, reopened and deleted. */
class ReportingSavedReportsTest {

	@BeforeAll
	static void start() throws Exception {
		ReportingTestSupport.start("saved");
	}

	@AfterAll
	static void stop() throws Exception {
		ReportingTestSupport.stop();
	}

	/** The controller as Spring creates it, with the environment of the system properties. */
	private static <T extends HttpServlet> T withEnvironment(T controller) {
		// Fills the private "environment" field that Spring would otherwise inject.
		// StandardEnvironment exposes system properties, so RCLADMIN_HOME is visible to the
		// controller.
		ReflectionTestUtils.setField(controller, "environment", new StandardEnvironment());
		return controller;
	}

	private static String call(HttpServlet controller, String strMethod, String... strarrParameters) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// service() dispatches on the request method, so one helper serves GET and POST
		// controllers alike. Any status other than 200 fails the test before the body is read.
		controller.service(ReportingTestSupport.request(strMethod, strarrParameters), response);
		assertEquals(200, response.getStatus());
		return response.getContentAsString();
	}

	@Test
	void aReportIsExportedSavedReopenedAndDeleted() throws Exception {
		// The report's identity (name, metric, creation time) comes first. The shared report
		// parameters follow, flattened into name, value pairs.
		List<String> liParameters = new ArrayList<String>(List.of("Name", "Q1", "Metric", "Peak Usage", "Creation_Time", "2000"));
		for (Map.Entry<String, String> entry : ReportingTestSupport.reportParameters().entrySet())
			liParameters.addAll(List.of(entry.getKey(), entry.getValue()));
		String strGrid = call(new GetGridBasedReportData(), "POST", liParameters.toArray(new String[0]));
		// A peak of 3 is the highest of the designer peaks that the support class loads.
		assertTrue(strGrid.contains("<Peak_Usage>3</Peak_Usage>"), strGrid);

		// export of the current report data
		for (String strType : new String[] { "csv", "tsv", "json" })
			call(withEnvironment(new WriteExportedDataFiles()), "POST", "Name", "Q1_Peak Usage&2000", "Type", strType, "Metric", "Peak Usage", "Locale_Code", "en-us");
		// Exports are keyed by "<name>_<metric>&<time>" plus the type as extension. In the csv
		// each row ends with CRLF, dates are quoted because they contain a comma, and rows run by
		// time and then by product.
		assertEquals("Time,Product,Peak Usage\r\n\"Mar 2, 2026\",RCL Designer,3\r\n\"Mar 3, 2026\",RCL Designer,1\r\n\"Mar 3, 2026\",RCL Tester,1\r\n",
				call(withEnvironment(new ExportReportData()), "GET", "Name", "Q1_Peak Usage&2000.csv"));
		assertTrue(call(withEnvironment(new ExportReportData()), "GET", "Name", "Q1_Peak Usage&2000.tsv").startsWith("Time\tProduct\tPeak Usage\r\nMar 2, 2026\tRCL Designer\t3\r\n"));
		assertTrue(call(withEnvironment(new ExportReportData()), "GET", "Name", "Q1_Peak Usage&2000.json").contains("\"Peak_Usage\":\"3\""));
		// An xml file is also served under the same key, although only csv, tsv and json were
		// written above.
		assertTrue(call(withEnvironment(new ExportReportData()), "GET", "Name", "Q1_Peak Usage&2000.xml").contains("<Peak_Usage>3</Peak_Usage>"));

		// a report with an empty metric is refused and nothing is saved
		MockHttpServletResponse response = new MockHttpServletResponse();
		new SaveReportData().doPost(ReportingTestSupport.request("POST", "Name", "Q1", "Metric", "", "Creation_Time", "2000", "Configuration", "Name=Q1"), response);
		assertNotEquals(200, response.getStatus());
		Path saved = ReportingTestSupport.home.resolve("Reports/SavedReportData/Manual/alice");
		// The folder may not exist yet, so the check passes if it is absent or if it is empty.
		assertFalse(Files.exists(saved) && 0 < Files.list(saved).count());

		// The Configuration string is what ReadSavedReportDetails returns later, with Save_Time
		// and the localized dates appended after it.
		call(new SaveReportData(), "POST", "Name", "Q1", "Metric", "Peak Usage", "Creation_Time", "2000", "Configuration",
				"Name=Q1&Metric=Peak Usage&Frequency=Daily&Start_Date=" + ReportingTestSupport.START + "&End_Date=" + ReportingTestSupport.END);
		String strNames = call(withEnvironment(new GetSavedReportNames()), "GET");
		// The save time is taken from the listing, and it is the key for every later call on this
		// saved report.
		Matcher matcher = Pattern.compile("<names><name>Q1</name><metric>Peak Usage</metric><creation_time>(\\d+)</creation_time><type>N</type></names>").matcher(strNames);
		assertTrue(matcher.find(), strNames);
		String strSaveTime = matcher.group(1);

		String strDetails = call(withEnvironment(new ReadSavedReportDetails()), "GET", "Type", "1", "Name", "Q1", "Metric", "Peak Usage", "Creation_Time", strSaveTime,
				"Locale_Code", "en-us", "Offset", "0", "TimeZoneID", "GMT");
		// The localized dates are formatted for en-us in GMT and then URL-encoded (space as %20,
		// comma as %2C, colon as %3A).
		assertTrue(strDetails.startsWith("Name=Q1&Metric=Peak Usage&Frequency=Daily&Start_Date=2026-03-01 00:00:00&End_Date=2026-03-08 00:00:00&Save_Time=" + strSaveTime
				+ "&Localized_Start_Date=Mar%201%2C%202026%2C%2012%3A00%20AM&Localized_End_Date=Mar%208%2C%202026%2C%2012%3A00%20AM"), strDetails);
		String strData = call(withEnvironment(new ReadSavedReportData()), "POST", "Report_Type", "1", "Name", "Q1", "Metric", "Peak Usage", "Save_Time", strSaveTime,
				"Frequency", "Daily", "Locale_Code", "de-de", "Offset", "0", "TimeZoneID", "GMT");
		// Locale de-de formats the same row's time as day.month.year.
		assertTrue(strData.contains("<Time>02.03.2026</Time>") && strData.contains("<Peak_Usage>3</Peak_Usage>"), strData);

		// export of the saved report
		call(withEnvironment(new WriteExportedDataFiles()), "POST", "Name", "Q1_Peak Usage&" + strSaveTime, "Type", "csv", "Metric", "Peak Usage", "Locale_Code", "de-de",
				"ReportType", "1");
		// ReportType 1 makes the export work on the saved report. The de-de date contains no
		// comma, so it is not quoted.
		assertTrue(call(withEnvironment(new ExportReportData()), "GET", "Name", "Q1_Peak Usage&" + strSaveTime + ".csv", "ReportType", "1").contains("02.03.2026,RCL Designer,3"));
		// A .txt file is served for the saved report as well, and it names the metric.
		assertTrue(call(withEnvironment(new ExportReportData()), "GET", "Name", "Q1_Peak Usage&" + strSaveTime + ".txt", "ReportType", "1").contains("Peak Usage"));

		call(withEnvironment(new DeleteSavedReportsAndTheirData()), "POST", "Report_Type", "1", "Names", "Q1", "Metrics", "Peak Usage", "Creation_Time", strSaveTime);
		// After the delete, the Manual folder still exists but holds no files.
		try (var files = Files.list(saved)) {
			assertEquals(List.of(), files.toList());
		}

		// a report whose duration is given by spans and hops reopens with the dates they give
		call(new SaveReportData(), "POST", "Name", "Q1", "Metric", "Peak Usage", "Creation_Time", "2000", "Configuration",
				"Name=Q1&Metric=Peak Usage&Frequency=Daily&Start_Date_Span=1&Start_Date_Hops=7&End_Date_Span=1&End_Date_Hops=0");
		// Only one report is saved at this point, so the first creation_time in the listing is its
		// save time.
		matcher = Pattern.compile("<creation_time>(\\d+)</creation_time>").matcher(call(withEnvironment(new GetSavedReportNames()), "GET"));
		assertTrue(matcher.find());
		strDetails = call(withEnvironment(new ReadSavedReportDetails()), "GET", "Type", "1", "Name", "Q1", "Metric", "Peak Usage", "Creation_Time", matcher.group(1),
				"Locale_Code", "en-us", "Offset", "0", "TimeZoneID", "GMT");
		// These dates come from spans and hops rather than fixed dates, so only their en-us shape
		// is matched: a three-letter month, a day, a four-digit year and midnight.
		assertTrue(strDetails.matches(".*&Localized_Start_Date=[A-Z][a-z]{2}%20\\d+%2C%20\\d{4}%2C%2012%3A00%20AM&Localized_End_Date=.*"), strDetails);
		// Removes the second saved report as well, so the folder ends empty.
		call(withEnvironment(new DeleteSavedReportsAndTheirData()), "POST", "Report_Type", "1", "Names", "Q1", "Metrics", "Peak Usage", "Creation_Time", matcher.group(1));
	}
}
