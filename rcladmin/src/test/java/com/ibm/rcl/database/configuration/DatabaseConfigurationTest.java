/*
 * Tests the database setup servlets in a fixed order against a Db2Server that listens on a free
 * loopback port, with the home and helper files copied into a shared temporary folder. The order
 * matters: the test with order 2 saves the connection and creates the schema, the test with order
 * 3 reads that saved configuration back, and the test with order 4 edits that same configuration
 * to run the local creation script. The static fields hold the folder, port and server for all
 * four tests. The server is started once before all tests and shut down after the last one.
 */
package com.ibm.rcl.database.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rcl.setup.SetupAdministrator;
import com.ibm.rcl.utilities.ARTUtilities;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;
import org.apache.derby.drda.NetworkServerControl;
import org.apache.wink.json4j.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import stubs.db2.Db2Server;

/** The database pages' jobs as the setup page sends them, against the database server standing in for Db2. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DatabaseConfigurationTest {

	/**
	 * These credentials start the server and also fill every form, so only the password argument
	 * is varied to test a refused login.
	 */
	private static final String USER = "rcladmin", PASSWORD = "db-test-password";
	/**
	 * Static, so one folder is shared by every test; this is what lets later tests read what
	 * earlier ones saved.
	 */
	@TempDir
	static Path dir;
	private static Path home;
	private static NetworkServerControl server;
	private static int port;

	@BeforeAll
	static void startDatabase() throws Exception {
		home = dir.resolve("home/rcladmin");
		FileUtils.copyDirectory(new File("home"), dir.resolve("home").toFile());
		FileUtils.copyDirectory(new File("db2helperfiles"), dir.resolve("db2helperfiles").toFile());
		System.setProperty("RCLADMIN_HOME", home.toString());
		// Binding port 0 on loopback asks the system for a free port; the socket is closed before
		// Db2Server binds that same port.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		// Must be set before the server starts so its databases are created inside the temporary
		// folder.
		System.setProperty("derby.system.home", dir.resolve("derby").toString());
		server = Db2Server.start(USER, PASSWORD, port);
	}

	@AfterAll
	static void stopDatabase() throws Exception {
		server.shutdown();
	}

	/**
	 * Builds the setup page's POST with SSL turned off; the host, port and password vary per case.
	 */
	private static MockHttpServletRequest form(String host, int port, String password) {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/database/servlets/");
		request.addParameter("Host", host);
		request.addParameter("Port", String.valueOf(port));
		request.addParameter("Username", USER);
		request.addParameter("Password", password);
		request.addParameter("SSLConnection", "false");
		return request;
	}

	/**
	 * Runs TestDatabaseConnection and returns only the HTTP status, which is how the page reports
	 * success (200) or failure (500).
	 */
	private static int test(MockHttpServletRequest request) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		new TestDatabaseConnection().doPost(request, response);
		return response.getStatus();
	}

	@Test
	@Order(1)
	void testedConnectionIsRefusedOnAWrongHostPortOrPassword() throws Exception {
		MockHttpServletRequest request = form("localhost", port, PASSWORD);
		// The marker is set beforehand so the test can show that a successful connection test
		// removes it from the session.
		request.getSession().setAttribute("DATABASE_UNREACHABLE", "1");
		assertEquals(200, test(request));
		assertNull(request.getSession().getAttribute("DATABASE_UNREACHABLE"));

		// A neighbouring port, a host under the reserved .invalid domain and a wrong password must
		// each answer 500.
		assertEquals(500, test(form("localhost", port + 1, PASSWORD)));
		assertEquals(500, test(form("no-such-host.invalid", port, PASSWORD)));
		assertEquals(500, test(form("localhost", port, "wrong")));
	}

	@Test
	@Order(2)
	void savedConnectionKeepsThePasswordEncryptedCreatesTheSchemaAndCompletesTheSetup() throws Exception {
		// The setup counts as incomplete until the connection is saved, and complete after it, as
		// checked at the end.
		assertFalse(SetupAdministrator.checkSetupStatus());
		MockHttpServletResponse response = new MockHttpServletResponse();
		new SaveDatabaseConnectionDetails().doPost(form("localhost", port, PASSWORD), response);

		assertEquals(200, response.getStatus());
		// Reads back the properties file that the save wrote.
		PropertiesConfiguration configuration = new PropertiesConfiguration(home.resolve("conf/rcladmin/RCLServerAdminConfiguration.properties").toFile());
		assertEquals("jdbc:db2://localhost:" + port + "/artdata", configuration.getString("Database.URL"));
		assertEquals(USER, configuration.getString("Database.UserName"));
		byte[] cipher = Files.readAllBytes(home.resolve("Reports/Database/DatabaseConnectionCipher.bin"));
		// ISO-8859-1 maps each byte to exactly one character, so this search sees the raw file and
		// proves the password is not stored as plain text.
		assertFalse(new String(cipher, StandardCharsets.ISO_8859_1).contains(PASSWORD));
		// Decrypting the saved cipher has to give back the original password.
		assertEquals(PASSWORD, ARTUtilities.readPassword("Database"));
		// Connecting with the saved URL and querying RCLADMIN.REPORTING_AGENTS shows that the save
		// also created the schema.
		try (Connection connection = DriverManager.getConnection(configuration.getString("Database.URL"), USER, PASSWORD)) {
			assertTrue(connection.createStatement().executeQuery("SELECT COUNT(*) FROM RCLADMIN.REPORTING_AGENTS").next());
		}
		assertTrue(SetupAdministrator.checkSetupStatus());
		assertFalse(SetupAdministrator.isDb2SchemaUpdationRequired());
	}

	@Test
	@Order(3)
	void readConnectionAnswersTheSavedDetails() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		new ReadDatabaseConnectionDetails().doGet(new MockHttpServletRequest("GET", "/database/servlets/ReadDatabaseConnectionDetails"), response);

		JSONObject details = new JSONObject(response.getContentAsString());
		assertEquals("jdbc%3Adb2%3A%2F%2Flocalhost%3A" + port + "%2Fartdata", details.getString("Database.URL"));
		assertEquals(USER, details.getString("Database.UserName"));
		assertEquals(PASSWORD, details.getString("Password"));
	}

	@Test
	@Order(4)
	void localSchemaCreationRunsTheScriptWithTheDatabaseTools() throws Exception {
		// the database tools' folder (Database.BinDirectoryPath) and this test's server in the creation script
		Path bin = Files.createDirectories(dir.resolve("bin"));
		// Every class-path jar whose path contains "derby" is copied into bin, which
		// Database.BinDirectoryPath then names as the tools folder.
		for (String jar : System.getProperty("java.class.path").split(File.pathSeparator))
			if (jar.contains("derby"))
				FileUtils.copyFileToDirectory(new File(jar), bin.toFile());
		File configuration = home.resolve("conf/rcladmin/RCLServerAdminConfiguration.properties").toFile();
		PropertiesConfiguration properties = new PropertiesConfiguration(configuration);
		properties.setProperty("Database.BinDirectoryPath", bin.toString());
		properties.save();
		File sql = home.resolve("conf/rcladmin/RCL_Database_DB2.sql").toFile();
		// Points the creation script at this test's port and a new database called "created", so
		// the run cannot touch artdata.
		FileUtils.writeStringToFile(sql, FileUtils.readFileToString(sql, "UTF-8").replace("localhost:50000/artdata", "localhost:" + port + "/created"), "UTF-8");

		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/reporting/servlets/CreateDatabaseSchema");
		request.addParameter("Type", "local");
		MockHttpServletResponse response = new MockHttpServletResponse();
		new CreateDatabaseSchema().doPost(request, response);

		// "Done" is the page's success reply.
		assertEquals("Done", response.getContentAsString());
		Properties credentials = new Properties();
		credentials.setProperty("user", USER);
		credentials.setProperty("password", PASSWORD);
		// A successful connection to "created" proves the script really ran and created that
		// database.
		DriverManager.getConnection("jdbc:db2://localhost:" + port + "/created", credentials).close();
		// The temporary copy of the script has to be deleted after the run.
		assertFalse(home.resolve("conf/rcladmin/RCL_Database_DB2_Temporary.sql").toFile().exists());
	}
}
