/*
 * Checks the live-usage endpoint end to end. Setup copies the shipped home folder and an agent's
 * example data into temporary folders, starts a local ReportingAgent on a free port, and registers
 * it as managed server "Lab A" through AddServer. The test then builds a Spring context holding
 * GetLiveServerStatistics and LiveLicenseUsageDetailsUtility, calls the endpoint with an empty
 * request and checks the JSON it writes: one Details entry per licence checked out, and one
 * SummaryOfFloating entry per feature with its total and in-use counts. Setup, teardown and the
 * test share the static agent field.
 */
package com.ibm.rcl.reporting.live;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.rcl.serverAdmin.AddServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import stubs.agent.ReportingAgent;

/** Live usage: GetLiveServerStatistics asks the agent of each managed server (the stand-in, on this machine) what is in use now. */
class LiveUsageTest {

	static ReportingAgent agent;

	@BeforeAll
	static void startAgentAndAddItsServer() throws Exception {
		Path home = Files.createTempDirectory("rcladmin");
		// RCLADMIN_HOME is set before AddServer runs, because the loop below looks for the server
		// list inside this same folder.
		System.setProperty("RCLADMIN_HOME", home.toString());
		FileUtils.copyDirectory(Path.of("home/rcladmin").toFile(), home.toFile());
		Path folder = Files.createTempDirectory("agent");
		FileUtils.copyDirectory(Path.of("../stubs/agent/example").toFile(), folder.toFile());
		// Passing 0 lets the agent bind any free port; agent.port() reads the bound port back when
		// the server is added.
		agent = new ReportingAgent(folder, "ARTAdmin", "agent-secret", "LKS").start(0);

		MockHttpServletRequest add = new MockHttpServletRequest();
		add.setParameter("Name", "Lab A");
		add.setParameter("Type", "LKS");
		add.setParameter("Host", "localhost");
		add.setParameter("Port", String.valueOf(agent.port()));
		add.setParameter("AgentPassword", "agent-secret");
		new AddServer().doGet(add, new MockHttpServletResponse());
		// Waits until the server list file names "Lab A", checking up to 50 times 100 ms apart (5
		// s at most). On timeout the loop just ends, and the assertions in the test report the
		// failure.
		for (int i = 0; i < 50 && !Files.readString(home.resolve("conf/rcladmin/ManagedLicenseServers.json")).contains("Lab A"); i++)
			Thread.sleep(100);
	}

	@AfterAll
	static void stopAgent() {
		agent.stop();
	}

	@Test
	void theLicencesOutNowAndInUsePerFeatureOfEachServer() throws Exception {
		// A fresh context holding only these two classes is built for the call and closed when the
		// try block ends.
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(LiveLicenseUsageDetailsUtility.class, GetLiveServerStatistics.class)) {
			MockHttpServletResponse response = new MockHttpServletResponse();
			context.getBean(GetLiveServerStatistics.class).doGet(new MockHttpServletRequest(), response);

			assertEquals(200, response.getStatus());
			JSONObject usage = new JSONObject(response.getContentAsString());
			JSONArray details = usage.getJSONArray("Details");
			// The message of this assertion is the full array, so a wrong count shows every entry
			// that came back.
			assertEquals(2, details.length(), details.toString());
			for (int i = 0; i < details.length(); i++) {
				JSONObject out = details.getJSONObject(i);
				String line = out.getString("Server") + " " + out.getString("Product") + " " + out.getString("User") + " " + out.getInt("NumberOfTokens");
				// The entries are not asserted in any order, so the expected flattened line
				// "server product user tokens" is chosen by the entry's user.
				assertEquals(out.getString("User").equals("alice") ? "Lab A rcl_designer alice -1" : "Lab A rcl_tester dave -1", line);
			}
			JSONArray floating = usage.getJSONArray("SummaryOfFloating");
			assertEquals(2, floating.length());
			for (int i = 0; i < floating.length(); i++) {
				JSONObject feature = floating.getJSONObject(i);
				// The expected line is chosen by product in the same way: the designer feature
				// must show a total of 5 with 1 in use, and the other feature a total of 2 with 1
				// in use.
				assertEquals(feature.getString("Product").equals("rcl_designer") ? "Lab A 5 1" : "Lab A 2 1",
						feature.getString("Server") + " " + feature.getInt("Total") + " " + feature.getInt("InUse"));
			}
		}
	}
}
