/*
 * Starts a Derby server with the schema through ReportingTestSupport once for the class, then runs
 * the code that depends on that schema: schema creation, the connection checks, chargeback group
 * storage and the removal of a server's data. The tests share one database and have no set order,
 * so each one only checks rows it created itself or tables that it empties first. The home folder
 * is taken from RCLADMIN_HOME and the schema file is looked for two levels above it.
 */
package com.ibm.rcl.database.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rcl.data.LicenseDataManager;
import com.ibm.rcl.data.UserHost;
import com.ibm.rcl.data.pull.AgentData;
import com.ibm.rcl.reporting.chargeback.groupmanagement.ARTUser;
import com.ibm.rcl.reporting.chargeback.groupmanagement.ChargebackGroupDBManager;
import com.ibm.rcl.reporting.chargeback.groupmanagement.CustomGroup;
import com.ibm.rcl.reporting.chargeback.groupmanagement.GroupAction;
import com.ibm.rcl.reporting.chargeback.groupmanagement.GroupStatus;
import com.ibm.rcl.reporting.chargeback.groupmanagement.GroupType;
import com.ibm.rcl.reporting.chargeback.groupmanagement.User;
import com.ibm.rcl.reporting.util.ReportingTestSupport;
import com.ibm.rcl.utilities.ARTUtilities;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;
import org.apache.derby.drda.NetworkServerControl;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The schema file and its procedures, in the database server standing in for Db2, through the code that uses them. */
class SetupDatabaseSchemaTest {

	/**
	 * The password is both given to the database at start and used for every connection the tests
	 * open.
	 */
	private static final String USER = "rcladmin", PASSWORD = "rcl-test-password";
	private static NetworkServerControl server;
	private static String url;

	@BeforeAll
	static void startDatabaseAndCreateSchema() throws Exception {
		// Set only when missing, so a home already chosen earlier in the same JVM is kept.
		if (null == System.getProperty("RCLADMIN_HOME"))
			System.setProperty("RCLADMIN_HOME", new File("target/test-home").getAbsolutePath());
		Path home = Path.of(ARTUtilities.homePath);
		// The schema file is looked for two levels above the home, in db2helperfiles; it is copied
		// there only if it is not already present.
		Path schemaFile = home.getParent().getParent().resolve("db2helperfiles/RCL_Database_DB2.sql");
		if (!Files.exists(schemaFile))
			FileUtils.copyFile(new File("db2helperfiles/RCL_Database_DB2.sql"), schemaFile.toFile());
		Files.createDirectories(home.resolve("conf/rcladmin"));

		File derbyHome = new File("target/derby-test");
		// Deleting the Derby folder first means each run starts with an empty database.
		FileUtils.deleteDirectory(derbyHome);
		server = ReportingTestSupport.startDatabase(home, derbyHome.getAbsoluteFile().toPath(), PASSWORD);
		// startDatabase writes the URL into this configuration file, and the tests read it back
		// from there.
		url = new PropertiesConfiguration(home.resolve("conf/rcladmin/RCLServerAdminConfiguration.properties").toFile()).getString("Database.URL");
	}

	@AfterAll
	static void stopDatabase() throws Exception {
		server.shutdown();
	}

	@Test
	void schemaCreatedAgainKeepsWhatExistsAndTheCodeFindsItsTables() throws Exception {
		// Runs creation against a database that already has the schema; it has to succeed, and the
		// manager must still find its tables afterwards.
		new SetupDatabaseSchema(url, USER, PASSWORD, "false").createDatabaseSchema();

		LicenseDataManager manager = LicenseDataManager.getANewInstance();
		assertTrue(manager.isReportingAgentsTableExist());
		manager.releaseConnection();
	}

	@Test
	void aWrongPasswordOrPortIsRefused() {
		// The constructor connects right away, so bad credentials fail during construction with an
		// SQLException.
		assertThrows(SQLException.class, () -> new SetupDatabaseSchema(url, USER, "wrong", "false"));
		// The regex replaces the ":<digits>/" port in the URL, for example turning
		// localhost:NNNN/artdata into localhost:1/artdata, where the connection has to fail.
		assertThrows(SQLException.class, () -> new SetupDatabaseSchema(url.replaceFirst(":\\d+/", ":1/"), USER, PASSWORD, "false"));
	}

	@Test
	void chargebackGroupKeepsTheUsersOfItsLatestActions() throws Exception {
		CustomGroup group = new CustomGroup();
		group.setGuid("group-1");
		// The quote in the display name checks that it survives being stored and read back through
		// getGroup.
		group.setDisplayName("Team 'A'");
		group.setgType(GroupType.CUSTOM);
		group.setCreator(new ARTUser("admin"));
		group.setDescription("Testers");
		group.setGroupFilter("");
		ChargebackGroupDBManager groups = ChargebackGroupDBManager.getInstance();

		groups.addOrRemoveUsersToGroup(new ArrayList<>(List.of("alice", "bob")), group, GroupAction.CREATE_GROUP.getValue());
		// The pause puts each action more than a second after the one before, so the latest action
		// for each user can be told apart from the earlier ones.
		Thread.sleep(1100);
		groups.addOrRemoveUsersToGroup(new ArrayList<>(List.of("bob")), group, GroupAction.REMOVE_USER.getValue());
		// After CREATE with alice and bob and then REMOVE of bob, only alice is left in the
		// created group.
		assertEquals(List.of("alice"), names(groups.getUserListFromDB("group-1", GroupStatus.CREATED)));
		assertEquals("Team 'A'", groups.getGroup("group-1").getDisplayName());

		Thread.sleep(1100);
		// Archiving with alice changes the group's status, and alice stays listed under the
		// archived state.
		groups.addOrRemoveUsersToGroup(new ArrayList<>(List.of("alice")), group, GroupAction.ARCHIVE_GROUP.getValue());
		assertEquals(GroupStatus.ARCHIVED, groups.getGroup("group-1").getStatus());
		assertEquals(List.of("alice"), names(groups.getUserListFromDB("group-1", GroupStatus.ARCHIVED)));
	}

	@Test
	void removingTheLastServersDataEmptiesItsTablesAndRestartsTheirKeys() throws Exception {
		LicenseDataManager manager = LicenseDataManager.getANewInstance();
		// Registers the agent lic1_27000, then a LICENSE_SERVER row and a USER_HOST row, committed
		// together, so there is data for the removal to clear.
		manager.callSPAddAgent("lic1_27000", "LKS", new Timestamp(System.currentTimeMillis()), "LICENSES");
		manager.executeQuery("insert into license_server values ('Lic', 'lic1_27000', 'FLEXLM_DEBUG')", true);
		UserHost userHost = new UserHost();
		userHost.setUserName("carol");
		userHost.setHostName("pc9");
		manager.callSP(userHost);
		manager.commitTrans(true);
		assertEquals(1, count(manager, "REPORTING_AGENTS"));

		// Removes the only server's data; the counts below show it empties REPORTING_AGENTS,
		// LICENSE_SERVER and USER_HOST.
		new AgentData("lic1_27000", "", 0, "", 0, AgentData.ReportingStatus.RUNNING).removeFromDB();

		assertEquals(0, count(manager, "REPORTING_AGENTS"));
		assertEquals(0, count(manager, "LICENSE_SERVER"));
		assertEquals(0, count(manager, "USER_HOST"));
		// Inserting the same user and host again must get USER_HOST_ID 1, showing that the removal
		// restarted the key numbering.
		manager.callSP(userHost);
		manager.commitTrans(true);
		ResultSet rs = manager.executeQuery("SELECT USER_HOST_ID FROM USER_HOST", true);
		assertTrue(rs.next());
		assertEquals(1, rs.getInt(1));
		manager.releaseConnection();
	}

	/**
	 * Counts the rows through the caller's manager and leaves that manager's connection open.
	 */
	private static int count(LicenseDataManager manager, String table) throws SQLException {
		ResultSet rs = manager.executeQuery("SELECT COUNT(*) FROM " + table, true);
		rs.next();
		return rs.getInt(1);
	}

	/**
	 * Maps each user to its mapped attribute value, the name the group assertions compare.
	 */
	private static List<String> names(List<User> users) {
		return users.stream().map(User::getMappedAttributeValue).collect(Collectors.toList());
	}
}
