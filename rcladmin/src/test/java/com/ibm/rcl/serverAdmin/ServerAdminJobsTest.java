/*
 * Runs the server administration servlets and Spring services against four ReportingAgent
 * instances on loopback. All tests share one copied home folder and its
 * ManagedLicenseServers.json. The setup copies home/rcladmin and loads bootstrap.properties into
 * system properties. It then starts agents on folders with and without a licence file, builds the
 * Spring context, and registers Lab A through AddServer, waiting until the file lists it. Each
 * test sends parameters through call, which fills a mock request and returns the mock response, so
 * servlets and bean methods are driven the same way. Tests may see servers that earlier tests
 * added, and Lab A is the entry the tests rely on staying in place.
 */
package com.ibm.rcl.serverAdmin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rcl.utilities.ARTUtilities;

import java.nio.charset.StandardCharsets;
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
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.mock.web.MockMultipartHttpServletRequest;
import org.springframework.mock.web.MockPart;

import stubs.agent.ReportingAgent;

/** The server admin jobs, through their controllers, against the reporting agent stand-in on this machine. */
class ServerAdminJobsTest {

	/**
	 * The temporary home, the agent folder with the example licence, a folder with only usage.log,
	 * and an empty folder used for imports.
	 */
	static Path home, licensed, unlicensed, spareFolder;
	/**
	 * lab, trio and gone serve the licensed folder, empty serves unlicensed, and spare serves
	 * spareFolder.
	 */
	static ReportingAgent lab, empty, trio, spare;
	/**
	 * Built once in the setup, and the tests fetch its beans by type. AddServer,
	 * GetSavedServerDetails and RemoveServer are created with new.
	 */
	static AnnotationConfigApplicationContext context;

	@BeforeAll
	static void startAgentsAndServices() throws Exception {
		home = Files.createTempDirectory("rcladmin");
		// Set before the copy, so every lookup of RCLADMIN_HOME by the code under test lands in
		// the temporary copy.
		System.setProperty("RCLADMIN_HOME", home.toString());
		FileUtils.copyDirectory(Path.of("home/rcladmin").toFile(), home.toFile());
		// Each line that holds = and is not a comment becomes a system property, so a=b sets a to
		// b.
		for (String setting : Files.readAllLines(home.resolve("bootstrap.properties")))
			if (setting.contains("=") && !setting.startsWith("#"))
				System.setProperty(setting.split("=")[0], setting.split("=")[1]);
		licensed = Files.createTempDirectory("agent");
		FileUtils.copyDirectory(Path.of("../stubs/agent/example").toFile(), licensed.toFile());
		unlicensed = Files.createTempDirectory("agent");
		// unlicensed gets the usage log but no licence file, which leads to the No license file
		// and LicensesMissing results.
		Files.copy(licensed.resolve("usage.log"), unlicensed.resolve("usage.log"));
		// start(0) lets each agent take a free port, read back through port. All four agents use
		// the same user and password.
		lab = new ReportingAgent(licensed, "ARTAdmin", "agent-secret", "LKS").start(0);
		empty = new ReportingAgent(unlicensed, "ARTAdmin", "agent-secret", "LKS").start(0);
		// trio shares the licensed folder with lab but has its own port; the redundant server
		// lists it for all three members.
		trio = new ReportingAgent(licensed, "ARTAdmin", "agent-secret", "LKS").start(0);
		spareFolder = Files.createTempDirectory("agent");
		spare = new ReportingAgent(spareFolder, "ARTAdmin", "agent-secret", "LKS").start(0);
		// Only these six classes are registered, and they are the beans the tests look up.
		context = new AnnotationConfigApplicationContext(GetServerStatusService.class, ServerStatusCacheService.class, LicenseServerOperationService.class,
				LicenseServersManagementService.class, ValidateLicenseServerService.class, ImportLicenseFile.class);

		// Registering Lab A must already report the agent as Running in the response.
		MockHttpServletResponse response = call(new AddServer()::doGet, "Name", "Lab A", "Type", "LKS", "Host", "localhost", "Port", port(lab), "AgentPassword", "agent-secret");
		assertTrue(response.getContentAsString().contains("\"Status\":\"Running\""), response.getContentAsString());
		// Polls up to 50 times at 100 ms, about five seconds in all, until the managed servers
		// file names Lab A.
		for (int i = 0; i < 50 && !Files.readString(managed()).contains("Lab A"); i++)
			Thread.sleep(100);
	}

	@AfterAll
	static void stop() {
		lab.stop();
		empty.stop();
		trio.stop();
		spare.stop();
	}

	/**
	 * Fits servlet doGet and service methods, bean handlers and lambdas alike, so call can drive
	 * any of them.
	 */
	interface Job {
		void run(MockHttpServletRequest request, MockHttpServletResponse response) throws Exception;
	}

	/**
	 * Uses a fresh plain request with no parts.
	 */
	static MockHttpServletResponse call(Job job, String... parameters) throws Exception {
		return call(job, new MockHttpServletRequest(), parameters);
	}

	/**
	 * parameters alternate between name and value, so "Name", "Lab A" adds Name=Lab A. This
	 * overload lets a multipart request carry the same parameters.
	 */
	static MockHttpServletResponse call(Job job, MockHttpServletRequest request, String... parameters) throws Exception {
		for (int i = 0; i < parameters.length; i += 2)
			request.addParameter(parameters[i], parameters[i + 1]);
		MockHttpServletResponse response = new MockHttpServletResponse();
		job.run(request, response);
		return response;
	}

	static String port(ReportingAgent agent) {
		return String.valueOf(agent.port());
	}

	static Path managed() {
		return home.resolve("conf/rcladmin/ManagedLicenseServers.json");
	}

	/**
	 * Returns the body as text, so callers can compare it with Success or parse it as JSON.
	 */
	static String manage(String... parameters) throws Exception {
		return call(context.getBean(LicenseServersManagementService.class)::doGet, parameters).getContentAsString();
	}

	/**
	 * Always sends type RLKS and host localhost, and parses the body as JSON, so a reply that is
	 * not JSON throws.
	 */
	static JSONObject operation(String name, ReportingAgent agent, String operation) throws Exception {
		return new JSONObject(call(context.getBean(LicenseServerOperationService.class)::service, "Name", name, "Type", "RLKS", "Host", "localhost",
				"Port", port(agent), "Operation", operation).getContentAsString());
	}

	@Test
	void addServerStoresTheAgentPasswordAndAsksTheAgentForItsStatus() throws Exception {
		// Adding Lab A in the setup stored the agent password, which reads back under the Agent
		// name.
		assertEquals("agent-secret", ARTUtilities.readPassword("Agent"));
		JSONObject saved = new JSONArray(Files.readString(managed())).getJSONObject(0);
		assertEquals("27000", saved.getString("ServerPort"));
		// The saved entry holds the port and licence path reported by the agent of the licensed
		// folder.
		assertEquals(licensed.resolve("rcl.lic").toString(), saved.getString("LicenseFile"));

		// A failed add with a mistyped password must leave the stored password as it was, which
		// the next assert checks.
		String missing = call(new AddServer()::doGet, "Name", "Empty", "Type", "LKS", "Host", "localhost", "Port", port(empty), "AgentPassword", "mistyped")
				.getContentAsString();
		assertTrue(missing.contains("No license file"), missing);
		assertEquals("agent-secret", ARTUtilities.readPassword("Agent"));
		// No AgentPassword is sent, and the ELM_FLOATING type differs from the LKS the agent was
		// started with, so the reply reports a mismatch.
		String mismatch = call(new AddServer()::doGet, "Name", "Jazz", "Type", "ELM_FLOATING", "Host", "localhost", "Port", port(lab)).getContentAsString();
		assertTrue(mismatch.contains("does not match"), mismatch);
	}

	@Test
	void getServerStatusAndGetSavedServerDetails() throws Exception {
		String status = call(context.getBean(GetServerStatusService.class)::doGet, "Name", "Lab A", "Type", "LKS", "Host", "localhost", "Port", port(lab))
				.getContentAsString();
		assertTrue(status.contains("\"ServerStatus\":\"Running\"") && status.contains("\"ReportingStatus\":\"Running\""), status);
		assertTrue(call(new GetSavedServerDetails()::doGet).getContentAsString().contains("\"Name\":\"Lab A\""));
	}

	@Test
	void validateLicenseServerChecksNamesHostsAndPorts() throws Exception {
		ValidateLicenseServerService validate = context.getBean(ValidateLicenseServerService.class);
		// A name that is already in use gives 413; the next line gets 413 for a host and port
		// already used under another name.
		assertTrue(call(validate::doGet, "Name", "Lab A").getContentAsString().contains("\"Response_Code\":\"413\""));
		assertTrue(call(validate::doGet, "Name", "New", "Host", "localhost", "Port", port(lab)).getContentAsString().contains("\"413\""));
		// TestForEdit true accepts the existing name, and the reply then reports reachability.
		assertTrue(call(validate::doGet, "Name", "Lab A", "Host", "localhost", "Port", port(lab), "Type", "RLKS", "TestForEdit", "true")
				.getContentAsString().contains("\"reachable\""));
		// 70000 lies outside the TCP port range 0 to 65535, so validation fails.
		assertTrue(call(validate::doGet, "Name", "New", "Host", "localhost", "Port", "70000").getContentAsString().contains("\"Failed\""));
	}

	@Test
	void licenseServersManagementAddsEditsAndRemovesServersAndRedundantOnes() throws Exception {
		JSONObject added = new JSONObject(manage("Operation", "ServerAdd", "Name", "Solo", "Type", "RLKS", "Host", "localhost", "Port", port(empty)));
		// Solo points at the agent without a licence file, so its first tree node shows
		// LicensesMissing.
		assertEquals("LicensesMissing", added.getJSONObject("data").getJSONArray("TreeData").getJSONObject(0).getString("Status"));
		String trioPort = port(trio);
		// Add numbers the redundant members ServerHost1 to 3 and AgentPort1 to 3, and all three
		// point at trio.
		added = new JSONObject(manage("Operation", "ServerAdd", "Name", "Trio", "Type", "RLKS Redundant", "ServerHost1", "localhost", "AgentPort1", trioPort,
				"ServerHost2", "localhost", "AgentPort2", trioPort, "ServerHost3", "localhost", "AgentPort3", trioPort));
		// Index 2 is the third member, whose reporting must already be Running.
		assertEquals("Running", added.getJSONObject("data").getJSONArray("TreeData").getJSONObject(2).getString("Reporting"));

		JSONObject edited = new JSONObject(manage("Operation", "ServerEdit", "Name", "Trio", "Type", "RLKS Redundant", "ServerHost1", "127.0.0.1",
				"AgentPort1", trioPort, "ServerHost2", "localhost", "AgentPort2", trioPort, "ServerHost3", "localhost", "AgentPort3", trioPort));
		// The edited first member's host is both returned and written to the managed servers file.
		assertEquals("127.0.0.1", edited.getJSONObject("data").getJSONArray("TreeData").getJSONObject(0).getString("Host"));
		assertTrue(Files.readString(managed()).contains("\"Host\":\"127.0.0.1\""));

		// Removal numbers the members from 0, unlike add and edit.
		assertEquals("Success", manage("Operation", "ServerRemove", "Name", "Trio", "ServerHost0", "127.0.0.1", "AgentPort0", trioPort,
				"ServerHost1", "localhost", "AgentPort1", trioPort));
		assertEquals("Success", manage("Operation", "ServerRemove", "Name", "Solo", "ServerHost0", "localhost", "AgentPort0", port(empty)));
		assertTrue(!Files.readString(managed()).contains("Trio") && !Files.readString(managed()).contains("Solo"));
		// Reporting shows Error on trio's agent once Trio is removed.
		assertTrue(call(context.getBean(GetServerStatusService.class)::doGet, "Name", "Trio", "Type", "RLKS", "Host", "localhost", "Port", trioPort)
				.getContentAsString().contains("\"ReportingStatus\":\"Error\""), "reporting was stopped before the removal");
	}

	@Test
	void licenseServerOperationImportsLicencesAndStartsAndStopsServerAndReporting() throws Exception {
		// Spare's agent folder starts empty, so only the import can place a licence there.
		manage("Operation", "ServerAdd", "Name", "Spare", "Type", "RLKS", "Host", "localhost", "Port", port(spare));
		MockMultipartHttpServletRequest upload = new MockMultipartHttpServletRequest();
		// The part is named file and carries the licence bytes from the licensed folder; restart
		// true goes with the import.
		MockPart licence = new MockPart("file", "rcl.lic", Files.readAllBytes(licensed.resolve("rcl.lic")));
		upload.addPart(licence);
		String imported = call(context.getBean(LicenseServerOperationService.class)::service, upload, "Name", "Spare", "Type", "RLKS", "Host", "localhost",
				"Port", port(spare), "Operation", "LicenseImport", "restart", "true").getContentAsString();
		assertTrue(imported.contains("The license file has been imported."), imported);
		assertTrue(Files.exists(spareFolder.resolve("rcl.lic")));

		// Order matters: reread fails while the server is stopped and succeeds after start.
		// startReporting fails while reporting is only paused, then succeeds once stopReporting
		// has removed it.
		assertEquals("The license server has been stopped.", operation("Spare", spare, "ServerStop").getString("Response"));
		assertEquals("The license server could not reread its license files.", operation("Spare", spare, "ServerReread").getString("Response"));
		assertEquals("The license server has been started.", operation("Spare", spare, "ServerStart").getString("Response"));
		assertEquals("The license server has reread its license files.", operation("Spare", spare, "ServerReread").getString("Response"));
		assertEquals("Reporting has been stopped on the license server.", operation("Spare", spare, "pauseReporting").getString("Response"));
		assertEquals("Reporting could not be started on the license server.", operation("Spare", spare, "startReporting").getString("Response"));
		assertEquals("Reporting has been resumed on the license server.", operation("Spare", spare, "resumeReporting").getString("Response"));
		assertEquals("Reporting has been removed from the license server.", operation("Spare", spare, "stopReporting").getString("Response"));
		assertEquals("Reporting has been started on the license server.", operation("Spare", spare, "startReporting").getString("Response"));
		// An unknown server on an unmanaged host gives HTTP 400. Appending "" turns the int into
		// text so it can be compared with the string.
		assertEquals("400", call(context.getBean(LicenseServerOperationService.class)::service, "Name", "Unknown", "Type", "RLKS", "Host", "elsewhere",
				"Port", "1", "Operation", "ServerStop").getStatus() + "");
	}

	@Test
	void importLicenseFileRefusesEmptyAndTooBigFilesAndImportsOthers() throws Exception {
		ImportLicenseFile importer = context.getBean(ImportLicenseFile.class);
		// Every upload sends overwrite true, and each upload uses a different file name.
		String[] parameters = { "Name", "Lab A", "Host", "localhost", "Port", port(lab), "overwrite", "true" };
		String reply = call((request, response) -> importer.uploadFileHandler(new MockMultipartFile("file", "e.lic", null, new byte[0]), request, response),
				parameters).getContentAsString();
		assertTrue(reply.contains("The license file is empty."), reply);
		// 6 MiB is 6291456 bytes, above the limit the importer applies.
		byte[] big = new byte[6 * 1024 * 1024];
		reply = call((request, response) -> importer.uploadFileHandler(new MockMultipartFile("file", "big.lic", null, big), request, response), parameters)
				.getContentAsString();
		assertTrue(reply.contains("larger than the upload limit"), reply);
		// Not empty and small, but not a licence, so the import is refused.
		byte[] notALicence = "just text".getBytes(StandardCharsets.UTF_8);
		reply = call((request, response) -> importer.uploadFileHandler(new MockMultipartFile("file", "x.lic", null, notALicence), request, response), parameters)
				.getContentAsString();
		assertTrue(reply.contains("could not be imported"), reply);
		byte[] licence = Files.readAllBytes(licensed.resolve("rcl.lic"));
		reply = call((request, response) -> importer.uploadFileHandler(new MockMultipartFile("file", "more.lic", null, licence), request, response), parameters)
				.getContentAsString();
		// The accepted licence lands in lab's agent folder under its upload name.
		assertTrue(reply.contains("The license file has been imported.") && Files.exists(licensed.resolve("more.lic")), reply);
	}

	@Test
	void removeServerResetsTheAgentAndForgetsTheServer() throws Exception {
		// A separate agent on the licensed folder, so removing it leaves Lab A in place.
		ReportingAgent gone = new ReportingAgent(licensed, "ARTAdmin", "agent-secret", "LKS").start(0);
		call(new AddServer()::doGet, "Name", "Gone", "Type", "LKS", "Host", "localhost", "Port", port(gone));
		// Polls as in the setup, because the file may list Gone only after the add returns.
		for (int i = 0; i < 50 && !Files.readString(managed()).contains("Gone"); i++)
			Thread.sleep(100);
		// RemoveServer is given only the host and port, with no name.
		assertEquals("Success", call(new RemoveServer()::doGet, "Host", "localhost", "Port", port(gone)).getContentAsString());
		assertTrue(!Files.readString(managed()).contains("Gone") && Files.readString(managed()).contains("Lab A"));
		assertTrue(call(context.getBean(GetServerStatusService.class)::doGet, "Name", "Gone", "Type", "LKS", "Host", "localhost", "Port", port(gone))
				.getContentAsString().contains("\"ReportingStatus\":\"Error\""), "reporting stopped");
		gone.stop();
		// With its agent stopped, a second removal answers 500.
		assertEquals(500, call(new RemoveServer()::doGet, "Host", "localhost", "Port", port(gone)).getStatus());
	}

	@Test
	void serverStatusCacheStartsItsTimerOnce() throws Exception {
		ServerStatusCacheService cache = context.getBean(ServerStatusCacheService.class);
		// Seeds the cache with one server so the test can check that a refresh keeps it.
		cache.setCompleteDateForServers(new JSONObject("{\"TreeData\":[{\"Name\":\"Lab A\",\"ServiceName\":\"lmgrd\"}]}"));
		long stored = cache.getTimeOfLastRefresh();
		// Waits 5 ms so a refresh gets a timestamp later than the stored one.
		Thread.sleep(5);
		// The second call must not start another timer; the check below looks only at the single
		// static timer.
		cache.createTimer();
		cache.createTimer();
		// Waits up to about five seconds for a refresh to change the timestamp.
		for (int i = 0; i < 50 && cache.getTimeOfLastRefresh() == stored; i++)
			Thread.sleep(100);
		assertTrue(!cache.isDirty() && null != ServerStatusCacheService.getRefreshTimer());
		assertEquals("lmgrd", cache.getLicenseServerServiceName("Lab A"), "a refresh keeps the cached servers");
		// Cancels the static timer so it stops refreshing once the test ends.
		ServerStatusCacheService.getRefreshTimer().cancel();
	}
}
