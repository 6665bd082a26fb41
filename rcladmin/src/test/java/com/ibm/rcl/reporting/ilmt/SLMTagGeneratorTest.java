package com.ibm.rcl.reporting.ilmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rcl.data.LicenseDataManager;
import com.ibm.rcl.reporting.util.ReportingTestSupport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.derby.drda.NetworkServerControl;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SLMTagGeneratorTest {

	/**
	 * JUnit creates a fresh directory for the test and deletes it afterwards.
	 */
	@TempDir
	Path install;

	@Test
	void peakUsageTagHoldsEachMappedProductsPeakWithinTheDataDuration() throws Exception {
		Path home = Files.createDirectories(install.resolve("servers/rcladmin"));
		Files.createDirectories(home.resolve("conf/rcladmin"));
		System.setProperty("RCLADMIN_HOME", home.toString());
		Files.createDirectories(install.resolve("db2helperfiles"));
		// The database setup reads the schema script from db2helperfiles in the install.
		Files.copy(Path.of("db2helperfiles/RCL_Database_DB2.sql"), install.resolve("db2helperfiles/RCL_Database_DB2.sql"));
		// Backslashes become slashes because java.util.Properties reads a backslash as an escape.
		Files.writeString(home.resolve("conf/rcladmin/ILMTTagConfiguration.properties"),
				IlmtConstants.SLM_TAG_OUTPUT_DIR + "=" + install.resolve("slm").toString().replace("\\", "/") + "\n");
		Files.writeString(home.resolve("conf/rcladmin/productToPersistentIdMapping.properties"), "Rose=rose-0001\n");

		NetworkServerControl server = ReportingTestSupport.startDatabase(home, install.resolve("derby"), "secret");
		try {
			LicenseDataManager manager = LicenseDataManager.getANewInstance();
			Connection connection = manager.getConnection();
			try (Statement statement = connection.createStatement()) {
				statement.executeUpdate("insert into RCLADMIN.LICENSE (LICENSE_ID, FEATURE, PRODUCT, TOKEN_COUNT) values (1, 'rose_f', 'Rose', 0), (2, 'clear_f', 'Clear', 0)");
				statement.executeUpdate("insert into RCLADMIN.SERVED_LICENSE (SERVED_LICENSE_ID, LICENSE_ID, HOSTNAME_PORTNUMBER, QUANTITY, ISACTIVE) values (1, 1, '27000@lab', 5, '1'), (2, 2, '27000@lab', 5, '1')");
				statement.executeUpdate("insert into RCLADMIN.ALL_USER_FACT (TIME_OF_DAY, SERVED_LICENSE_ID, CONCURRENT_PEAK_USAGE) values "
						+ "('2026-03-02 10:00:00', 1, 2), ('2026-03-05 10:00:00', 1, 4), ('2026-03-09 10:00:00', 1, 9), ('2026-03-05 10:00:00', 2, 3)");
			}
			// Committed before the connection is released, so the generator's own connection sees
			// the rows.
			connection.commit();
			manager.releaseConnection();

			// The server is passed URL-encoded; the tag is expected to hold it decoded as
			// 27000@lab. The long value reappears in the tag's file name.
			new SLMTagGenerator("admin", "ILMT_Weekly", "Peak Usage", new ArrayList<>(List.of("27000%40lab")), new ArrayList<>(List.of("Rose", "Clear")),
					1773100800000L, "2026-03-01 00:00:00", "2026-03-08 00:00:00").generateSLMTagsForScheduledReport();
		} finally {
			server.shutdown();
		}

		try (var tags = Files.list(install.resolve("slm"))) {
			// Clear has no persistent id mapping, so no tag file is written for it.
			assertEquals(List.of("rose-0001_1773100800000.slmtag"), tags.map(p -> p.getFileName().toString()).toList());
		}
		String tag = Files.readString(install.resolve("slm/rose-0001_1773100800000.slmtag"));
		assertTrue(tag.contains("<Value>4</Value>"), tag);
		assertTrue(tag.contains("<InstanceId>27000@lab</InstanceId>"), tag);
		assertTrue(tag.contains("<StartTime>2026-03-01T00:00:00Z</StartTime>"), tag);
	}
}
