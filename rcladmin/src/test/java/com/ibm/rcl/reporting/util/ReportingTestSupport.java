package com.ibm.rcl.reporting.util;

import com.ibm.rcl.data.AllUserFact;
import com.ibm.rcl.data.LicenseDataManager;
import com.ibm.rcl.data.LicenseServer;
import com.ibm.rcl.data.PerUserFact;
import com.ibm.rcl.database.configuration.SetupDatabaseSchema;
import com.ibm.rcl.reporting.security.AESEncryption;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;
import org.apache.derby.drda.NetworkServerControl;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import stubs.db2.Db2Server;

/**
 * The home folder, database and usage the reporting tests share: a copy of the shipped home folder under
 * target/reporting/&lt;test&gt;, the schema in the database server standing in for Db2, and the usage of one licence server
 * put in through the code's own stored procedures, as the data pull stores it.
 * <p>
 * Server lic1_27000 ("Lab") serves 5 floating "RCL Designer" licences and 3 "RCL Tester" licences of 2 tokens. Usage (GMT):
 * alice on pc1 used RCL Designer 1.5 h at 2026-03-02 10:00, 1 h at 11:00 and 2 h at 2026-03-03 09:00; bob on pc2 used
 * RCL Tester for 0.5 token hours (0.25 h of product use) at 2026-03-03 09:00. Peaks of RCL Designer: 2, 3 (2026-03-02 10:00, 11:00), 1 (2026-03-03 09:00); of RCL Tester 1 with 2
 * denials at 2026-03-03 09:00, when carol on pc3 was denied RCL Tester twice.
 */
public final class ReportingTestSupport {

	public static final String USER = "alice", SERVER = "lic1_27000";
	public static final String START = "2026-03-01 00:00:00", END = "2026-03-08 00:00:00";
	public static Path home;
	private static NetworkServerControl database;

	private ReportingTestSupport() {
	}

	/** Sets the home folder: a copy of the shipped one, with licence server lic1_27000 managed. */
	public static Path startHome(String strTest) throws Exception {
		Path install = new File("target/reporting/" + strTest).getAbsoluteFile().toPath();
		FileUtils.deleteDirectory(install.toFile());
		home = install.resolve("servers/rcladmin");
		FileUtils.copyDirectory(new File("home/rcladmin"), home.toFile());
		FileUtils.copyDirectory(new File("db2helperfiles"), install.resolve("db2helperfiles").toFile());
		System.setProperty("RCLADMIN_HOME", home.toString());
		Files.writeString(home.resolve("conf/rcladmin/ManagedLicenseServers.json"), "[{\"Name\":\"Lab\",\"Host\":\"lic1\",\"Port\":\"27000\",\"Type\":\"RLKS\"}]");
		return install;
	}

	/** Sets the home folder and starts the database with the schema and the usage. */
	public static void start(String strTest) throws Exception {
		Path install = startHome(strTest);
		database = startDatabase(home, install.resolve("derby"), "secret");
		addUsage();
	}

	/**
	 * Starts the database server standing in for Db2, its files under derbyHome, and creates the schema in it; the home
	 * folder holds the connection (user rcladmin and the given password) as SaveDatabaseConnectionDetails stores it.
	 */
	public static NetworkServerControl startDatabase(Path home, Path derbyHome, String strPassword) throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		System.setProperty("derby.system.home", derbyHome.toString());
		NetworkServerControl server = Db2Server.start("rcladmin", strPassword, port);
		String url = "jdbc:db2://localhost:" + port + "/artdata";
		File configuration = home.resolve("conf/rcladmin/RCLServerAdminConfiguration.properties").toFile();
		PropertiesConfiguration properties = new PropertiesConfiguration();
		properties.setListDelimiter('=');
		if (configuration.exists())
			properties.load(configuration);
		properties.setProperty("Database.URL", url);
		properties.setProperty("Database.UserName", "rcladmin");
		properties.setProperty("Database.SSLConnection", "false");
		properties.setProperty("Database.Schema", "RCLADMIN");
		properties.save(configuration);
		Files.createDirectories(home.resolve("Reports/Database"));
		ArrayList<byte[]> cipher = AESEncryption.getInstance("Database", home.resolve("Reports/Database").toString()).encrypt("Database", strPassword);
		Files.write(home.resolve("Reports/Database/DatabaseConnectionIV.bin"), cipher.get(0));
		Files.write(home.resolve("Reports/Database/DatabaseConnectionCipher.bin"), cipher.get(1));
		var setup = SetupDatabaseSchema.class.getDeclaredConstructor(String.class, String.class, String.class, String.class);
		setup.setAccessible(true); // as SaveDatabaseConnectionDetails creates it
		setup.newInstance(url, "rcladmin", strPassword, "false").createDatabaseSchema();
		return server;
	}

	public static void stop() throws Exception {
		database.shutdown();
	}

	private static void addUsage() throws Exception {
		LicenseDataManager manager = LicenseDataManager.getANewInstance();
		LicenseServer server = new LicenseServer();
		server.setServerName("Lab");
		server.setServer_port(SERVER);
		server.setServerType("FLEXLM_DEBUG");
		manager.callSP(server);
		Connection connection = manager.getConnection();
		// the licences as the data pull stores them
		try (CallableStatement served = connection.prepareCall("{ call insert_license_served (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) }")) {
			for (Object[] licence : new Object[][] { { "rcl_designer", "RCL Designer", 5, -1 }, { "rcl_tester", "RCL Tester", 3, 2 } }) {
				served.setString(1, "lic1");
				served.setString(2, "27000");
				served.setString(3, (String) licence[0]);
				served.setString(4, (String) licence[1]);
				served.setString(5, "rational");
				served.setShort(6, ((Integer) licence[3]).shortValue());
				served.setTimestamp(7, Timestamp.valueOf("2027-12-31 00:00:00"));
				served.setTimestamp(8, Timestamp.valueOf("2026-01-01 00:00:00"));
				served.setString(9, "8.1");
				served.setInt(10, (Integer) licence[2]);
				served.setString(11, "1");
				served.setString(12, "Y");
				served.registerOutParameter(13, java.sql.Types.INTEGER);
				served.execute();
			}
		}
		usage(manager, "alice", "pc1", "rcl_designer", "RCL Designer", "FLEX_FLOATING", "2026-03-02-10-00-00", "1.5", "0", "2", "0");
		usage(manager, "alice", "pc1", "rcl_designer", "RCL Designer", "FLEX_FLOATING", "2026-03-02-11-00-00", "1.0", "0", "3", "0");
		usage(manager, "alice", "pc1", "rcl_designer", "RCL Designer", "FLEX_FLOATING", "2026-03-03-09-00-00", "2.0", "0", "1", "0");
		usage(manager, "bob", "pc2", "rcl_tester", "RCL Tester", "TOKENS", "2026-03-03-09-00-00", "0.5", "0.25", "1", "2");
		try (PreparedStatement denial = connection.prepareStatement("insert into PER_USER_DENIAL(TIME_OF_DAY,SERVED_LICENSE_ID,ROLE_NAME,REASON,LICENSES,ATTEMPTS,USER_HOST_ID) "
				+ "values ('2026-03-03 09:00:00', (select SERVED_LICENSE_ID from SERVED_LICENSE where VERSION = '8.1' and QUANTITY = 3), 'null', '-4', 1, 2, ?)")) {
			int[] userHost = new int[1];
			try (CallableStatement insertUserHost = connection.prepareCall("{ call insert_user_host (?, ?, ?) }")) {
				insertUserHost.setString(1, "carol");
				insertUserHost.setString(2, "pc3");
				insertUserHost.registerOutParameter(3, java.sql.Types.INTEGER);
				insertUserHost.execute();
				userHost[0] = insertUserHost.getInt(3);
			}
			denial.setInt(1, userHost[0]);
			denial.executeUpdate();
		}
		manager.commitTrans(true);
		manager.releaseConnection();
	}

	private static void usage(LicenseDataManager manager, String strUser, String strHost, String strFeature, String strProduct, String strType,
			String strTime, String strHours, String strProductHours, String strPeak, String strDenials) throws Exception {
		PerUserFact perUser = new PerUserFact();
		perUser.setUser(strUser);
		perUser.setHost(strHost);
		perUser.setTimePeriod(strTime);
		perUser.setFeatureName(strFeature);
		perUser.setProductName(strProduct);
		perUser.setLicenseTypeString(strType);
		perUser.setLicHostPort(SERVER);
		perUser.setLicenseHours(strHours);
		perUser.setProductUsageHours(strProductHours);
		perUser.setRoleName("null");
		manager.callSP(perUser);
		AllUserFact allUsers = new AllUserFact();
		allUsers.setTimePeriod(strTime);
		allUsers.setFeatureName(strFeature);
		allUsers.setProductName(strProduct);
		allUsers.setLicenseTypeString(strType);
		allUsers.setLicHostPort(SERVER);
		allUsers.setPeakUsage(strPeak);
		allUsers.setPeakDenial(strDenials);
		allUsers.setRoleName("null");
		manager.callSP(allUsers);
	}

	/** A request of the logged-in user with the given parameters (name, value, name, value, ...). */
	public static MockHttpServletRequest request(String strMethod, String... strarrNamesAndValues) {
		MockHttpServletRequest request = new MockHttpServletRequest(strMethod, "/rcladmin/reporting/servlets");
		MockHttpSession session = new MockHttpSession();
		session.setAttribute("Username", USER);
		request.setSession(session);
		StringBuilder sbQuery = new StringBuilder();
		for (int i = 0; i + 1 < strarrNamesAndValues.length; i += 2) {
			request.addParameter(strarrNamesAndValues[i], strarrNamesAndValues[i + 1]);
			sbQuery.append(0 == i ? "" : "&").append(strarrNamesAndValues[i]).append('=').append(java.net.URLEncoder.encode(strarrNamesAndValues[i + 1], java.nio.charset.StandardCharsets.UTF_8));
		}
		request.setQueryString(sbQuery.toString());
		return request;
	}

	/** The report parameters the reporting page sends for the usage above: server, both products, daily, 1 to 8 March. */
	public static Map<String, String> reportParameters() {
		return Map.of("Server_0", SERVER, "UserGivenNames_0", "Lab", "Product_0", "RCL Designer", "Product_1", "RCL Tester", "Frequency", "Daily",
				"Start_Date", START, "End_Date", END, "Locale_Code", "en-us", "Offset", "0", "TimeZoneID", "GMT");
	}
}
