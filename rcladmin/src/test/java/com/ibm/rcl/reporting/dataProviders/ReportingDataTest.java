/*
 * ReportingTestSupport sets up a shared fixture named "data" before the tests and tears it down
 * after them. report builds a POST from a metric, creation time 1000, the fixture's standard
 * report parameters and any extras; grid sends it to the grid servlet and returns the XML, which
 * records flattens into '|'-joined rows. The tests check each metric's grid against the usage put
 * in and the costs saved, the chart images with their JSON and the denial CSV, and the servers and
 * products read from the database.
 */
package com.ibm.rcl.reporting.dataProviders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rcl.reporting.util.GenerateDenialReport;
import com.ibm.rcl.reporting.util.ReportingTestSupport;
import com.ibm.rcl.reporting.util.SaveGlobalCostSettings;

import java.awt.image.BufferedImage;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONObject;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.core.env.StandardEnvironment;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.util.ReflectionTestUtils;

/** The report data of the reporting page: licence servers, products, grids and charts of each metric, on the usage put in. */
class ReportingDataTest {

	@BeforeAll
	static void start() throws Exception {
		ReportingTestSupport.start("data");
	}

	@AfterAll
	static void stop() throws Exception {
		ReportingTestSupport.stop();
	}

	private static MockHttpServletRequest report(String strMetric, String... strarrMore) {
		// The creation time 1000 appears in the names of the files that reports write, such as
		// Chargeback&1000.txt.
		List<String> liParameters = new ArrayList<String>(List.of("Metric", strMetric, "Creation_Time", "1000"));
		for (Map.Entry<String, String> entry : ReportingTestSupport.reportParameters().entrySet())
			liParameters.addAll(List.of(entry.getKey(), entry.getValue()));
		// Extra pairs are added after the standard ones, so a repeated name is sent twice.
		liParameters.addAll(List.of(strarrMore));
		return ReportingTestSupport.request("POST", liParameters.toArray(new String[0]));
	}

	private static String grid(String strMetric) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		new GetGridBasedReportData().doPost(report(strMetric), response);
		return response.getContentAsString();
	}

	/** The records of report data, each as its values joined by '|'. */
	static List<String> records(String strXML) throws Exception {
		List<String> liRecords = new ArrayList<String>();
		// Each Record's child texts are joined in document order, so
		// <Record><A>x</A><B>y</B></Record> gives "x|y".
		for (Element elemRecord : new SAXBuilder().build(new StringReader(strXML)).getRootElement().getChildren("Record"))
			liRecords.add(elemRecord.getChildren().stream().map(Element::getText).collect(Collectors.joining("|")));
		return liRecords;
	}

	@Test
	void gridsOfEachMetricHoldTheUsagePutInWithTheCostsSaved() throws Exception {
		SaveGlobalCostSettings costs = new SaveGlobalCostSettings();
		// With no Spring context, the environment the servlet reads is injected by hand.
		ReflectionTestUtils.setField(costs, "environment", new StandardEnvironment());
		// RCL Designer floating is set at 2 per hour and RCL Tester tokens at 10, in EUR.
		costs.service(ReportingTestSupport.request("POST", "Currency", "EUR", "Product_0", "RCL Designer", "Type_0", "Floating - Rational License Key Server",
				"Rate_0", "2", "Product_1", "RCL Tester", "Type_1", "Tokens", "Rate_1", "10"), new MockHttpServletResponse());

		assertEquals(List.of("RCL Designer|Lab (lic1_27000)|Floating - Rational License Key Server|8.1|Jan 1, 2026|Dec 31, 2027|5",
				"RCL Tester|Lab (lic1_27000)|Tokens|8.1|Jan 1, 2026|Dec 31, 2027|3"), records(grid("License Details")));
		assertEquals(List.of("Mar 2, 2026|RCL Designer|3", "Mar 3, 2026|RCL Designer|1", "Mar 3, 2026|RCL Tester|1"), records(grid("Peak Usage")));
		assertEquals(List.of("Mar 2, 2026|alice|pc1|RCL Designer|Floating - Rational License Key Server|2.5",
				"Mar 3, 2026|alice|pc1|RCL Designer|Floating - Rational License Key Server|2", "Mar 3, 2026|bob|pc2|RCL Tester|Tokens|0.5"),
				records(grid("User Based")));
		assertEquals(List.of("Mar 3, 2026|RCL Tester|1"), records(grid("User Count")));
		assertEquals(List.of("bob|RCL Tester|null|0.5|0.25"), records(grid("Token Value")));
		// alice's 2.5 + 2 = 4.5 h × €2 = €9.00; bob's 0.5 h × €10 = €5.00.
		assertEquals(List.of("alice|pc1|RCL Designer|Floating - Rational License Key Server|4.5|€2.00|€9.00",
				"bob|pc2|RCL Tester|Tokens|0.5|€10.00|€5.00"), records(grid("Chargeback")));
		// The chargeback grid also writes its data to alice's data folder, under the metric and
		// the creation time.
		assertTrue(Files.readString(ReportingTestSupport.home.resolve("Reports/Data/alice/Chargeback&1000.txt")).contains("RCL Designer"));
	}

	/** The chart data the chart is drawn from, each point as category|product|value. */
	private static List<String> chart(Path json, String strCategory) throws Exception {
		List<String> liPoints = new ArrayList<String>();
		for (Object objPoint : new JSONArray(Files.readString(json))) {
			JSONObject jsonPoint = (JSONObject) objPoint;
			// The value key comes from the file name: "Peak Usage&1000.json" loses everything from
			// '&' on and becomes "Peak_Usage".
			String strValue = jsonPoint.getString(json.getFileName().toString().replaceAll("&.*", "").replace(' ', '_'));
			liPoints.add(jsonPoint.getString(strCategory) + "|" + jsonPoint.getString("Product") + "|" + strValue);
		}
		return liPoints;
	}

	@Test
	void chartsAreDrawnFromTheUsagePutIn() throws Exception {
		Path data = ReportingTestSupport.home.resolve("Reports/Data/alice");
		for (String strMetric : new String[] { "Available Licenses", "Peak Usage", "Peak Denial" }) {
			MockHttpServletResponse response = new MockHttpServletResponse();
			// The color codes give RCL Tester a fixed colour in each chart.
			new GetChartBasedReportData().doPost(report(strMetric, "Color_Codes", "{\"colorCodes\":[\"RCL Tester:#00ff00\"]}"), response);
			// The servlet answers with the image URL, whose query follows '?'.
			assertTrue(response.getContentAsString().startsWith("/reporting/images/" + strMetric + "&1000.png?"), response.getContentAsString());
			BufferedImage image = ImageIO.read(ReportingTestSupport.home.resolve("apps/expanded/rcladmin.war/reporting/images/" + strMetric + "&1000.png").toFile());
			assertEquals(800, image.getWidth());
		}
		assertEquals(List.of("Lab (lic1_27000)|RCL Designer|5", "Lab (lic1_27000)|RCL Tester|3"), chart(data.resolve("Available Licenses&1000.json"), "License_Server"));
		assertEquals(List.of("2026-03-02 00:00:00|RCL Designer|3", "2026-03-03 00:00:00|RCL Designer|1", "2026-03-03 00:00:00|RCL Tester|1"),
				chart(data.resolve("Peak Usage&1000.json"), "Time"));
		assertEquals(List.of("2026-03-03 00:00:00|RCL Tester|2"), chart(data.resolve("Peak Denial&1000.json"), "Time"));

		// the denials of the pulled data, in the files the data pull writes
		GenerateDenialReport.writeDetails();
		// A header line and one denial row are expected.
		assertEquals(List.of("Time,User,Host,Product,Role,Type,Licenses,Attempts,", "03-MARCH-2026 09:00,carol,pc3,RCL Tester,null,Tokens,1,2"),
				Files.readAllLines(ReportingTestSupport.home.resolve("Reports/Data/DenialDetails.csv")));
	}

	@Test
	void serversAndProductsComeFromTheDatabase() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		new GetLicenseServers().doGet(ReportingTestSupport.request("GET"), response);
		// The fixture has one licence server.
		assertEquals("[{\"license_server_name\":\"Lab\",\"hostname_portnumber\":\"lic1_27000\",\"server_type\":\"FLEXLM_DEBUG\"}]", response.getContentAsString());
		response = new MockHttpServletResponse();
		new GetProducts().doGet(ReportingTestSupport.request("GET", "Server_0", ReportingTestSupport.SERVER), response);
		assertEquals("[{\"Product\":\"RCL Designer\"},{\"Product\":\"RCL Tester\"}]", response.getContentAsString());
		response = new MockHttpServletResponse();
		new GetProductsWithLicenseTypes().doGet(ReportingTestSupport.request("GET"), response);
		assertEquals(List.of("RCL Designer|Floating - Rational License Key Server|0.0", "RCL Tester|Tokens|0.0"), records(response.getContentAsString()));
	}
}
