/*
 * Runs the whole agent data pull against a Derby network server and three ReportingAgent servers,
 * all set up inside a temporary install folder. RCLADMIN_HOME must be set, the agent password must
 * be stored encrypted, and the managed-server file must be written before the first
 * DataPullManager call, because that call rebuilds its agents from these. Parsing starts on its
 * own threads, so the test polls REPORTING_AGENTS until every expected server has reached its last
 * artifact. It then checks table counts, CSV reports and servlet output. A second phase adds a
 * server through the management service and parses two servers at once while another connection
 * holds an uncommitted insert.
 */
package com.ibm.rcl.data.pull;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rcl.data.LicenseDataManager;
import com.ibm.rcl.reporting.security.AESEncryption;
import com.ibm.rcl.reporting.util.ReportingTestSupport;
import com.ibm.rcl.serverAdmin.GetLicenseServerLogCollectionIndices;
import com.ibm.rcl.serverAdmin.GetServerStatusService;
import com.ibm.rcl.serverAdmin.LicenseServerOperationService;
import com.ibm.rcl.serverAdmin.LicenseServersManagementService;
import com.ibm.rcl.serverAdmin.ServerStatusCacheService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.apache.derby.drda.NetworkServerControl;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import stubs.agent.ReportingAgent;

/** DataPullManager and ReportingDataParser pull the licences and usage of the agent stand-in into the database. */
class AgentDataPullTest {

	/**
	 * A fresh folder for this test, removed afterwards, so nothing from an earlier run reaches the
	 * database or the report files.
	 */
	@TempDir
	Path install;

	@Test
	void addedServersLicencesAndUsageArePulledIntoTheDatabase() throws Exception {
		// The home sits two levels below the install root, with db2helperfiles and agent beside it
		// at the root, which is the layout that schema setup reads from.
		Path home = install.resolve("servers/rcladmin");
		FileUtils.copyDirectory(Path.of("home/rcladmin").toFile(), home.toFile());
		// This has to be set before the database is started or any manager is created, since those
		// read it to find their configuration and report folders.
		System.setProperty("RCLADMIN_HOME", home.toString());
		FileUtils.copyDirectory(Path.of("db2helperfiles").toFile(), install.resolve("db2helperfiles").toFile());
		FileUtils.copyDirectory(Path.of("../stubs/agent/example").toFile(), install.resolve("agent").toFile());

		// Starts Derby with the copied home's configuration and the password "secret"; it is shut
		// down in the finally block.
		NetworkServerControl database = ReportingTestSupport.startDatabase(home, install.resolve("derby"), "secret");
		// The three agents serve the same example folder with the same credentials; start(0) takes
		// any free port, which is read back through port().
		ReportingAgent agent = new ReportingAgent(install.resolve("agent"), "ARTAdmin", "agent-secret", "LKS").start(0);
		ReportingAgent node = new ReportingAgent(install.resolve("agent"), "ARTAdmin", "agent-secret", "LKS").start(0);
		ReportingAgent solo = new ReportingAgent(install.resolve("agent"), "ARTAdmin", "agent-secret", "LKS").start(0);
		try {
			// encrypt returns the IV at index 0 and the cipher text at index 1, as the two writes
			// below store them under the names the pull reads for the ARTAdmin user.
			ArrayList<byte[]> cipher = AESEncryption.getInstance("Agent", home.resolve("Reports/Agent/ARTAdmin_KeyStore.bin").toString()).encrypt("Agent", "agent-secret");
			Files.write(home.resolve("Reports/Agent/ARTAdmin_IV.bin"), cipher.get(0));
			Files.write(home.resolve("Reports/Agent/ARTAdmin_Cipher.bin"), cipher.get(1));

			// A redundant server saved by LicenseServersManagement: the first DataPullManager rebuilds its agents from the file.
			String nodes = "";
			// Builds three node objects joined by commas, with a comma only from the second on.
			// All three point at the node agent's port, so they share one hostname_portnumber key,
			// and the check below finds Trio-3, the last one written, under that key.
			for (int i = 1; i <= 3; i++)
				nodes += (i > 1 ? "," : "") + "{\"Name\":\"Trio-" + i + "\",\"Type\":\"RLKS Redundant\",\"Host\":\"localhost\",\"Port\":" + node.port() + "}";
			Files.writeString(home.resolve("conf/rcladmin/ManagedLicenseServers.json"), "[{\"Name\":\"Trio\",\"Type\":\"RLKS Redundant\",\"Nodes\":[" + nodes + "]}]");
			// As AddServer's metadata update hands the server on; the parser it schedules is run here at once.
			DataPullManager.getInstance().addServerToDatabase("localhost", String.valueOf(agent.port()), "LKS");
			// The key "localhost_<port>" has the same form as the hostname_portnumber column that
			// the later queries filter on.
			Thread parser = new Thread(new ReportingDataParser(new Agent("localhost_" + agent.port(), "LKS", "LICENSES")));
			parser.start();
			// Polls every 100 ms for at most 300 rounds (30 s) until the artifact type ends in
			// DENIAL_9, the last step of the chain checked below; on a timeout the assertions fail
			// instead of the test hanging.
			for (int i = 0; i < 300 && count("REPORTING_AGENTS where artifact_type like '%DENIAL_9'") < 1; i++)
				Thread.sleep(100);
			// Stops the parser thread once its data is in, so it does not keep running into the
			// checks.
			parser.interrupt();

			assertEquals("Trio-3", value("select license_server_name from LICENSE_SERVER where hostname_portnumber = 'localhost_" + node.port() + "'"));
			assertEquals("FLEXLM_DEBUG", value("select server_type from LICENSE_SERVER where hostname_portnumber = 'localhost_" + agent.port() + "'"));
			assertEquals("USERHOST_9===ACTIVITY_9===PEAKUSAGE_9===DENIAL_9", value("select artifact_type from REPORTING_AGENTS where hostname_portnumber = 'localhost_" + agent.port() + "'"));
			assertEquals("RCL Designer", value("select product from LICENSE where feature = 'rcl_designer'"));
			// The example agent data gives two served licences for this one server; the second
			// phase expects six after three servers.
			assertEquals(2, count("SERVED_LICENSE"));
			assertEquals(5, count("USER_HOST"));
			assertEquals(3, count("PER_USER_FACT"));
			// max() comes back through getString and is trimmed, so it is compared as the text
			// "3.5".
			assertEquals("3.5", value("select max(license_hours) from PER_USER_FACT"));
			assertEquals(6, count("ALL_USER_FACT"));
			assertEquals(1, count("PER_USER_DENIAL"));
			assertTrue(Files.readString(home.resolve("Reports/Data/DenialDetails.csv")).contains("erin"));
			assertTrue(Files.readString(home.resolve("Reports/Data/DenialSummary.csv")).contains("RCL Tester"));

			MockHttpServletRequest request = new MockHttpServletRequest();
			request.getSession().setMaxInactiveInterval(1800);
			MockHttpServletResponse response = new MockHttpServletResponse();
			new GetLicenseServerLogCollectionIndices().doGet(request, response);
			// Only the first agent has been pulled at this point, so the JSON holds a single
			// server entry with the last-read time taken from its data.
			assertEquals("[{\"LastRead\":\"2026-12-01T09:20:00Z\",\"Server\":\"localhost_" + agent.port() + "\"}]", response.getContentAsString());

			// A server saved by ServerAdd is handed on to the data pull; its agent and a node are pulled at the same moment.
			MockHttpServletRequest add = new MockHttpServletRequest();
			// Each pair is a request parameter name and its value, the same fields the ServerAdd
			// form sends.
			for (String[] parameter : new String[][] { { "Operation", "ServerAdd" }, { "Name", "Solo" }, { "Type", "RLKS" }, { "Host", "localhost" },
					{ "Port", String.valueOf(solo.port()) } })
				add.addParameter(parameter[0], parameter[1]);
			// The context holds the four services so that LicenseServersManagementService gets the
			// status, cache and operation services it depends on.
			new AnnotationConfigApplicationContext(GetServerStatusService.class, ServerStatusCacheService.class, LicenseServerOperationService.class,
					LicenseServersManagementService.class).getBean(LicenseServersManagementService.class).doGet(add, new MockHttpServletResponse());
			// Waits up to 30 s for the add to pass the solo server on, which shows up as its
			// REPORTING_AGENTS row.
			for (int i = 0; i < 300 && count("REPORTING_AGENTS where hostname_portnumber = 'localhost_" + solo.port() + "'") < 1; i++)
				Thread.sleep(100);
			// Another pull's denial, not yet committed: like Db2, the database makes no reader wait for it.
			LicenseDataManager pending = LicenseDataManager.getANewInstance();
			// With auto-commit off, the insert below stays pending on this connection until the
			// rollback, while the parsers write their own denials.
			pending.getConnection().setAutoCommit(false);
			// Copies every existing PER_USER_DENIAL row back into the same table (one row here),
			// so a reader that saw uncommitted rows would count too many.
			pending.getConnection().createStatement().executeUpdate("INSERT INTO PER_USER_DENIAL (TIME_OF_DAY, SERVED_LICENSE_ID, ROLE_NAME, REASON,"
					+ " LICENSES, ATTEMPTS, USER_HOST_ID) SELECT TIME_OF_DAY, SERVED_LICENSE_ID, ROLE_NAME, REASON, LICENSES, ATTEMPTS, USER_HOST_ID FROM PER_USER_DENIAL");
			Thread soloParser = new Thread(new ReportingDataParser(new Agent("localhost_" + solo.port(), "LKS", "LICENSES")));
			Thread nodeParser = new Thread(new ReportingDataParser(new Agent("localhost_" + node.port(), "LKS", "LICENSES")));
			soloParser.start();
			nodeParser.start();
			// Three servers (agent, solo and node) must each reach DENIAL_9, giving the same 30 s
			// limit.
			for (int i = 0; i < 300 && count("REPORTING_AGENTS where artifact_type like '%DENIAL_9'") < 3; i++)
				Thread.sleep(100);
			soloParser.interrupt();
			nodeParser.interrupt();
			// Rolling back drops the pending copy, so the count of three below is the first denial
			// plus one from each of the two new pulls.
			pending.getConnection().rollback();
			pending.releaseConnection();
			assertEquals("USERHOST_9===ACTIVITY_9===PEAKUSAGE_9===DENIAL_9", value("select artifact_type from REPORTING_AGENTS where hostname_portnumber = 'localhost_" + solo.port() + "'"));
			assertEquals(6, count("SERVED_LICENSE"));
			assertEquals(3, count("PER_USER_DENIAL"));
		} finally {
			agent.stop();
			node.stop();
			solo.stop();
			database.shutdown();
		}
	}

	/**
	 * Opens a new manager per query, reads the first column of the first row, trims it, and always
	 * releases the connection, even when the query fails.
	 */
	private static String value(String query) throws Exception {
		LicenseDataManager manager = LicenseDataManager.getANewInstance();
		try (ResultSet rs = manager.getConnection().createStatement().executeQuery(query)) {
			rs.next();
			return rs.getString(1).trim();
		} finally {
			manager.releaseConnection();
		}
	}

	/**
	 * The argument is pasted after FROM, so callers can pass a table followed by a where clause,
	 * as the polling loops do.
	 */
	private static int count(String table) throws Exception {
		return Integer.parseInt(value("select count(*) from " + table));
	}
}
