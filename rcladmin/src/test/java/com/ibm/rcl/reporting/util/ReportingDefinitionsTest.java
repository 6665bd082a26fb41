/*
 * Runs one report definition through its whole life on the home folder and database that
 * ReportingTestSupport prepares. SaveReportDefinitionDetails writes it as an XML file under the
 * session user's Definitions folder, GetReportDefinitionsNames lists it,
 * ReadReportDefinitionDetails returns it as a query string, and
 * DeleteReportDefinitionsAndTheirData removes it. The steps must run in this order, because each
 * one finds the definition by the name, metric and creation time that the save step used.
 */
package com.ibm.rcl.reporting.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.core.env.StandardEnvironment;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.util.ReflectionTestUtils;

/** Report definitions as the reporting page saves, lists, reads and deletes them. */
class ReportingDefinitionsTest {

	@BeforeAll
	static void start() throws Exception {
		// "definitions" picks this class's own folder under target/reporting, so its files are
		// kept apart from the other reporting tests.
		ReportingTestSupport.start("definitions");
	}

	@AfterAll
	static void stop() throws Exception {
		ReportingTestSupport.stop();
	}

	@Test
	void aDefinitionIsSavedListedReadAndDeleted() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		new SaveReportDefinitionDetails().doPost(ReportingTestSupport.request("POST", "Name", "Weekly peaks", "Metric", "Peak Usage", "Original_Metric",
				"Peak Usage", "Creation_Time", "1000", "Description", "Designers", "Server_0", ReportingTestSupport.SERVER, "UserGivenNames_0", "Lab",
				"Product_0", "RCL Designer", "Product_1", "RCL Tester", "Frequency", "Daily", "Start_Date_Span", "1", "Start_Date_Hops", "7",
				"End_Date_Span", "1", "End_Date_Hops", "0", "Color_Codes", "{\"colorCodes\":[\"RCL Tester:#00ff00\",\"RCL Designer:#ff0000\"]}",
				"Locale_Code", "en-us", "Offset", "0", "TimeZoneID", "GMT"), response);
		assertEquals(200, response.getStatus());
		// The file name is "<name>_<metric>&<creation time>.xml", placed in a folder named after
		// the session user.
		Path definition = ReportingTestSupport.home.resolve("Reports/Definitions/alice/Weekly peaks_Peak Usage&1000.xml");
		assertTrue(Files.exists(definition));

		GetReportDefinitionsNames names = new GetReportDefinitionsNames();
		// The controller is created here without Spring, so its environment field is set by hand.
		// StandardEnvironment exposes system properties, and RCLADMIN_HOME is one of them.
		ReflectionTestUtils.setField(names, "environment", new StandardEnvironment());
		response = new MockHttpServletResponse();
		names.doGet(ReportingTestSupport.request("GET"), response);
		// The listing returns the name URL-encoded, with the space as "+", while the metric and
		// the creation time stay plain.
		assertTrue(response.getContentAsString().contains("<names><name>Weekly+peaks</name><metric>Peak Usage</metric><creation_time>1000</creation_time>"),
				response.getContentAsString());

		response = new MockHttpServletResponse();
		new ReadReportDefinitionDetails().doGet(ReportingTestSupport.request("GET", "Name", "Weekly peaks", "Metric", "Peak Usage", "Creation_Time", "1000",
				"Locale_Code", "en-us", "Offset", "0", "TimeZoneID", "GMT"), response);
		String strDetails = response.getContentAsString();
		assertTrue(strDetails.startsWith("Name=Weekly peaks&Metric=Peak Usage&Creation_Time=1000&Description=Designers&UserGivenNames_0=Lab"
				+ "&Server_0=lic1_27000&Product_0=RCL Designer&Product_1=RCL Tester"), strDetails);
		// The saved JSON list of colour codes comes back as product:colour pairs joined by
		// semicolons and URL-encoded (":" as %3A, "#" as %23, ";" as %3B). The pairs appear in a
		// different order from the one saved.
		assertTrue(strDetails.contains("&Color_Codes_For_Display=RCL Designer%3A%23ff0000%3BRCL Tester%3A%2300ff00&Frequency=Daily&Start_Date_Span=1&Start_Date_Hops=7"), strDetails);
		// The start date comes from the span and hop values rather than from a stored date, so
		// only the presence of the field is asserted.
		assertTrue(strDetails.contains("&Localized_Start_Date="), strDetails);

		// the page sends the lists of names, metrics and times separated by !!!
		response = new MockHttpServletResponse();
		// With a single report, each list holds one item and no separator appears. On success the
		// body of the answer is the text "true".
		new DeleteReportDefinitionsAndTheirData().doPost(ReportingTestSupport.request("POST", "Names", "Weekly peaks", "Metrics", "Peak Usage",
				"Creation_Time", "1000", "Schedule_Status", "NA"), response);
		assertEquals("true", response.getContentAsString());
		assertFalse(Files.exists(definition));

		// a request naming no report fails, and the page is told so
		response = new MockHttpServletResponse();
		new DeleteReportDefinitionsAndTheirData().doPost(ReportingTestSupport.request("POST"), response);
		assertEquals("false", response.getContentAsString());
	}
}
