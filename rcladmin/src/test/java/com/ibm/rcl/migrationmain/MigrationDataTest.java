/*
 * Builds an install tree under target/migration-test, loads a Jena TDB store there from example
 * quads, starts a Derby network server through the Db2 stub on a free loopback port, and saves
 * that connection as the setup servlet would, so all three tests share one database and one store.
 * The migration test drives MigrateData, polls SetupAdministrator until the migration is marked
 * over, checks the migrated rows by SQL, then runs again to show nothing is stored twice. The
 * other tests run two DataGenerators on the same store and call the progress servlet under a
 * German locale.
 */
package com.ibm.rcl.migrationmain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rcl.data.LicenseDataManager;
import com.ibm.rcl.database.configuration.SaveDatabaseConnectionDetails;
import com.ibm.rcl.setup.SetupAdministrator;
import com.ibm.rcl.utilities.ARTUtilities;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.derby.drda.NetworkServerControl;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import stubs.db2.Db2Server;

/** Migration of the older TDB store (made by Jena's loader from the example RDF) into the database, as the setup page starts it. */
class MigrationDataTest {

	/**
	 * The same pair is given to the stub server and posted to the setup servlet, so the saved
	 * connection can log in.
	 */
	private static final String USER = "rcladmin", PASSWORD = "rclTest1";
	/**
	 * Shared by every test and shut down once after all of them.
	 */
	private static NetworkServerControl server;

	@BeforeAll
	static void storeDatabaseAndSetup() throws Exception {
		// <install>/server/rcladmin is the home; the older store is <install>/saved-configurations/server/conf/lqe/indexTdb
		Path install = new File("target/migration-test").getAbsoluteFile().toPath();
		// Deleting the tree first means no store, home or Derby files are left over from an
		// earlier run.
		FileUtils.deleteDirectory(install.toFile());
		Path home = install.resolve("server/rcladmin");
		System.setProperty("RCLADMIN_HOME", home.toString());
		// The home template supplies the configuration files that the code reads under
		// RCLADMIN_HOME.
		FileUtils.copyDirectory(new File("home/rcladmin"), home.toFile());
		FileUtils.copyDirectory(new File("db2helperfiles"), install.resolve("db2helperfiles").toFile());
		Files.createDirectories(home.resolve("Reports/Database"));
		Path store = Files.createDirectories(install.resolve("saved-configurations/server/conf/lqe/indexTdb"));
		// The quads path is relative to the module's working directory, one level up in the
		// examples folder.
		tdb.tdbloader.main("--loc", store.toString(), "../examples/migration/lqe-data.nq");

		int port;
		// Port 0 lets the OS pick a free loopback port; the socket is closed right away, which
		// releases the port for the stub server.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		// This is set before the server starts, so Derby's files land inside the tree that the
		// next run deletes.
		System.setProperty("derby.system.home", install.resolve("derby").toString());
		server = Db2Server.start(USER, PASSWORD, port);
		// the database as the setup page saves it: schema created, setup marked complete
		MockHttpServletRequest save = new MockHttpServletRequest("POST", "");
		save.setParameter("Host", "localhost");
		save.setParameter("Port", String.valueOf(port));
		save.setParameter("Username", USER);
		save.setParameter("Password", PASSWORD);
		// The response is discarded; the first assertion of the migration test shows that the save
		// took effect.
		new SaveDatabaseConnectionDetails().doPost(save, new MockHttpServletResponse());
	}

	@AfterAll
	static void stopDatabase() throws Exception {
		server.shutdown();
	}

	@Test
	void migratesTheStoreIntoTheDatabaseAndMarksTheMigrationOver() throws Exception {
		// The loaded store and the saved setup must leave a migration that is required but not yet
		// over.
		assertTrue(SetupAdministrator.isMigrationRequired() && !SetupAdministrator.isMigrationOver());
		// An empty errorKey with percent 100.0 means every graph was completed.
		assertEquals("{\"errorKey\":\"\",\"percent\":\"100.0\"}", migrate());
		assertTrue(SetupAdministrator.isMigrationOver());

		LicenseDataManager manager = LicenseDataManager.getANewInstance();
		// Joins each per-user fact to its user, served licence, licence, the all-user fact of the
		// same hour, and the licence server; the example data gives the one row checked below.
		ResultSet rs = manager.executeQuery("SELECT U.USERNAME, U.HOSTNAME, L.FEATURE, L.PRODUCT, S.HOSTNAME_PORTNUMBER, S.QUANTITY, F.LICENSE_HOURS,"
				+ " A.CONCURRENT_PEAK_USAGE, LS.SERVER_TYPE FROM PER_USER_FACT F JOIN USER_HOST U ON F.USER_HOST_ID = U.USER_HOST_ID"
				+ " JOIN SERVED_LICENSE S ON F.SERVED_LICENSE_ID = S.SERVED_LICENSE_ID JOIN LICENSE L ON S.LICENSE_ID = L.LICENSE_ID"
				+ " JOIN ALL_USER_FACT A ON A.SERVED_LICENSE_ID = S.SERVED_LICENSE_ID AND A.TIME_OF_DAY = F.TIME_OF_DAY"
				+ " JOIN LICENSE_SERVER LS ON LS.HOSTNAME_PORTNUMBER = S.HOSTNAME_PORTNUMBER", true);
		assertTrue(rs.next());
		assertEquals("alice pc1 rcl_designer RCL Designer lichost_27000 5 1.5 1 FLEXLM_DEBUG", String.join(" ", rs.getString(1), rs.getString(2),
				rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6), rs.getString(7), rs.getString(8), rs.getString(9)));
		rs = manager.executeQuery("SELECT G.GROUP_NAME, U.USERNAME, A.ACTION FROM CHARGEBACK_GROUP G JOIN CHARGEBACK_GROUP_ACTION A ON A.GROUP_ID = G.GROUP_ID"
				+ " JOIN CHARGEBACK_GROUP_ACTION_USERS AU ON AU.GROUP_ACTION_ID = A.GROUP_ACTION_ID JOIN CHARGEBACK_GROUP_USER U ON U.GROUP_USER_ID = AU.GROUP_USER_ID", true);
		assertTrue(rs.next());
		assertEquals("Team A alice 1", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));

		// a second run (as after a failed one) finds the licences, groups and group actions the first stored
		Files.delete(Path.of(ARTUtilities.homePath, "conf/rcladmin/.setup"));
		// Writes the .setup file again with setup marked complete, so the second run starts from
		// that state rather than the one the first run left.
		SetupAdministrator.markSetupAsComplete();
		assertEquals("{\"errorKey\":\"\",\"percent\":\"100.0\"}", migrate());
		rs = manager.executeQuery("SELECT (SELECT COUNT(*) FROM SERVED_LICENSE), (SELECT COUNT(*) FROM CHARGEBACK_GROUP),"
				+ " (SELECT MIN(GROUP_ID) FROM CHARGEBACK_GROUP_ACTION), (SELECT COUNT(*) FROM CHARGEBACK_GROUP_ACTION) FROM SYSIBM.SYSDUMMY1", true);
		assertTrue(rs.next());
		// Counts of 1 mean the rerun added no served licence, group or group action, and the only
		// action still points at group 1.
		assertEquals("1 1 1 1", rs.getInt(1) + " " + rs.getInt(2) + " " + rs.getInt(3) + " " + rs.getInt(4));
		manager.releaseConnection();
	}

	@Test
	void aSecondGeneratorLeavesTheRunningOneAlone() throws Exception {
		String store = new File("target/migration-test/saved-configurations/server/conf/lqe/indexTdb").getAbsolutePath();
		// A one-slot queue keeps the first generator from running ahead once it has queued a file,
		// so it is still running when the second one is tried.
		BlockingQueue<String> files = new ArrayBlockingQueue<String>(1);
		Thread first = new Thread(new DataGenerator(files, store));
		first.start();
		// Waits at most 100 × 100 ms = 10 s for the first file to appear.
		for (int i = 0; i < 100 && files.isEmpty(); i++)
			Thread.sleep(100);
		BlockingQueue<String> second = new LinkedBlockingQueue<String>();
		// Runs on this thread, so it must return before the assertion; its queue has to stay
		// empty.
		new DataGenerator(second, store).run();
		assertTrue(DataGenerator.isRunning() && second.isEmpty());
		// Draining the queue lets the first generator finish, so its thread does not outlive the
		// test while still using the store.
		while (first.isAlive())
			files.poll(100, TimeUnit.MILLISECONDS);
	}

	@Test
	void theProgressIsReportedInALocaleWithADecimalComma() throws Exception {
		Locale locale = Locale.getDefault();
		// The German locale writes a decimal comma, so 1 of 3 graphs (33.3…) would format as 33,3;
		// the servlet must still answer 200 with a percent field.
		Locale.setDefault(Locale.GERMANY);
		try {
			CheckMigrationStatus.setTotalNoOfGraphs(3);
			CheckMigrationStatus.setNoOfCompletedGraphs(1);
			MockHttpServletResponse response = new MockHttpServletResponse();
			new CheckMigrationStatus().doGet(new MockHttpServletRequest(), response);
			assertEquals(200, response.getStatus());
			assertTrue(response.getContentAsString().contains("\"percent\""));
		} finally {
			// The locale and both counters are static and shared with the migration test, so they
			// are restored even when an assertion fails.
			Locale.setDefault(locale);
			CheckMigrationStatus.setNoOfCompletedGraphs(0);
			CheckMigrationStatus.setTotalNoOfGraphs(0);
		}
	}

	/** Starts the migration as the data migration page does and waits until it is marked over; returns its status. */
	private static String migrate() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// "do" = true makes MigrateData start the run; its first answer must be an empty errorKey
		// only.
		request.setParameter("do", "true");
		MockHttpServletResponse response = new MockHttpServletResponse();
		new MigrateData().doGet(request, response);
		assertEquals("{\"errorKey\":\"\"}", response.getContentAsString());
		// Polls for at most 600 × 100 ms = 60 s, then reads whatever status has been reached.
		for (int i = 0; i < 600 && !SetupAdministrator.isMigrationOver(); i++)
			Thread.sleep(100);
		response = new MockHttpServletResponse();
		new CheckMigrationStatus().doGet(new MockHttpServletRequest(), response);
		return response.getContentAsString();
	}
}
