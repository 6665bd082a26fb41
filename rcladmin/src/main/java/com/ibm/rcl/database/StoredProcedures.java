package com.ibm.rcl.database;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * The stored procedures of db2helperfiles/RCL_Database_DB2.sql, run by the database server as Java routines on the
 * connection of the statement that calls them; the caller commits. Each procedure finds the rows it refers to
 * (license, served license, user and host, chargeback group and user) and inserts those that are missing.
 */
public class StoredProcedures {

	/** Operations of INSERT_CHARGEBACK_GROUP_DETAILS, as in GroupAction. */
	private static final int ADD_USER = 1, CREATE_GROUP = 2, ARCHIVE_GROUP = 3;

	public static void insertFeature(String feature, String product, String daemon, short tokenCount, short[] licenseId) throws SQLException {
		licenseId[0] = (short) licenseId(connection(), feature, product, daemon, tokenCount);
	}

	public static void insertLicenseServer(String name, String hostnamePortnumber, String serverType, String[] key) throws SQLException {
		Connection conn = connection();
		if (0 == update(conn, "UPDATE LICENSE_SERVER SET LICENSE_SERVER_NAME = ?, SERVER_TYPE = ? WHERE HOSTNAME_PORTNUMBER = ?", name,
				serverType, hostnamePortnumber)) {
			update(conn, "INSERT INTO LICENSE_SERVER (LICENSE_SERVER_NAME, HOSTNAME_PORTNUMBER, SERVER_TYPE) VALUES (?, ?, ?)", name,
					hostnamePortnumber, serverType);
		}
		key[0] = hostnamePortnumber;
	}

	/**
	 * A served license is one license on one license server with one version, issue and expiry date; one that is
	 * served again gets the given quantity and active flag, and is new again when it is reported new.
	 */
	public static void insertLicenseServed(String server, String port, String feature, String product, String daemon, short tokenCount,
			Timestamp expiryDate, Timestamp issueDate, String version, int quantity, String isActive, String isNew, int[] servedLicenseId)
			throws SQLException {
		Connection conn = connection();
		String hostnamePortnumber = server + "_" + port;
		int licenseId = licenseId(conn, feature, product, daemon, tokenCount);
		Date issue = (null == issueDate) ? null : new Date(issueDate.getTime());
		Date expiry = (null == expiryDate) ? null : new Date(expiryDate.getTime());
		int id = find(conn, "SELECT SERVED_LICENSE_ID FROM SERVED_LICENSE WHERE LICENSE_ID = ? AND HOSTNAME_PORTNUMBER = ? AND VERSION = ?"
				+ " AND ISSUE_DATE = ? AND EXPIRY_DATE = ?", licenseId, hostnamePortnumber, version, issue, expiry);
		if (0 < id) {
			update(conn, "UPDATE SERVED_LICENSE SET QUANTITY = ?, ISACTIVE = ?, IS_NEW = CASE WHEN ? = 'Y' THEN 'Y' ELSE IS_NEW END"
					+ " WHERE SERVED_LICENSE_ID = ?", quantity, isActive, isNew, id);
		} else {
			id = insert(conn, "INSERT INTO SERVED_LICENSE (LICENSE_ID, HOSTNAME_PORTNUMBER, VERSION, ISSUE_DATE, EXPIRY_DATE, QUANTITY, ISACTIVE,"
					+ " IS_NEW) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", licenseId, hostnamePortnumber, version, issue, expiry, quantity, isActive, isNew);
		}
		servedLicenseId[0] = id;
	}

	public static void insertUserHost(String username, String hostname, int[] userHostId) throws SQLException {
		userHostId[0] = userHostId(connection(), username, hostname);
	}

	public static void insertPerUserFact(String username, String hostname, Timestamp timeOfDay, String feature, String product, int tokenCount,
			String daemon, String server, String port, double licenseHours, String roleName, double productUsageHours, int[] perUserFactId)
			throws SQLException {
		Connection conn = connection();
		int servedLicenseId = servedLicenseId(conn, feature, product, tokenCount, daemon, server + "_" + port, timeOfDay);
		perUserFactId[0] = insert(conn, "INSERT INTO PER_USER_FACT (TIME_OF_DAY, SERVED_LICENSE_ID, LICENSE_HOURS, USER_HOST_ID, ROLE_NAME,"
				+ " PRODUCT_USAGE_HOURS) VALUES (?, ?, ?, ?, ?, ?)", timeOfDay, servedLicenseId, licenseHours,
				userHostId(conn, username, hostname), roleName, productUsageHours);
	}

	public static void insertAllUserFact(Timestamp timeOfDay, String feature, String product, int tokenCount, String daemon, String server,
			String port, int concurrentPeakUsage, int concurrentPeakDenial, String roleName, int[] allUserFactId) throws SQLException {
		Connection conn = connection();
		int servedLicenseId = servedLicenseId(conn, feature, product, tokenCount, daemon, server + "_" + port, timeOfDay);
		// The tokens taken at the peak: the peak usage of a token licence times the tokens one licence takes.
		allUserFactId[0] = insert(conn, "INSERT INTO ALL_USER_FACT (TIME_OF_DAY, SERVED_LICENSE_ID, CONCURRENT_PEAK_USAGE, CONCURRENT_PEAK_DENIAL,"
				+ " TOKEN_DISTRIBUTION, ROLE_NAME) VALUES (?, ?, ?, ?, ?, ?)", timeOfDay, servedLicenseId, concurrentPeakUsage,
				concurrentPeakDenial, (double) concurrentPeakUsage * Math.max(tokenCount, 0), roleName);
	}

	public static void insertReportingAgent(String hostnamePortnumber, String type, Timestamp timeOfLastDataFetch, String artifactType)
			throws SQLException {
		Connection conn = connection();
		if (0 == update(conn, "UPDATE REPORTING_AGENTS SET TYPE = ?, TIME_OF_LAST_DATA_FETCH = ?, ARTIFACT_TYPE = ? WHERE HOSTNAME_PORTNUMBER = ?",
				type, timeOfLastDataFetch, artifactType, hostnamePortnumber)) {
			update(conn, "INSERT INTO REPORTING_AGENTS (HOSTNAME_PORTNUMBER, TYPE, TIME_OF_LAST_DATA_FETCH, ARTIFACT_TYPE) VALUES (?, ?, ?, ?)",
					hostnamePortnumber, type, timeOfLastDataFetch, artifactType);
		}
	}

	public static void removeReportingAgent(String hostnamePortnumber) throws SQLException {
		update(connection(), "DELETE FROM REPORTING_AGENTS WHERE HOSTNAME_PORTNUMBER = ?", hostnamePortnumber);
	}

	/**
	 * Removes the usage, peaks, denials and served licenses of one license server and the server itself, then the
	 * licenses and users that nothing refers to any more.
	 */
	public static void removeReportData(String hostnamePortnumber) throws SQLException {
		Connection conn = connection();
		String ofServer = " WHERE SERVED_LICENSE_ID IN (SELECT SERVED_LICENSE_ID FROM SERVED_LICENSE WHERE HOSTNAME_PORTNUMBER = ?)";
		update(conn, "DELETE FROM PER_USER_FACT" + ofServer, hostnamePortnumber);
		update(conn, "DELETE FROM ALL_USER_FACT" + ofServer, hostnamePortnumber);
		update(conn, "DELETE FROM PER_USER_DENIAL" + ofServer, hostnamePortnumber);
		update(conn, "DELETE FROM SERVED_LICENSE WHERE HOSTNAME_PORTNUMBER = ?", hostnamePortnumber);
		update(conn, "DELETE FROM LICENSE_SERVER WHERE HOSTNAME_PORTNUMBER = ?", hostnamePortnumber);
		update(conn, "DELETE FROM LICENSE WHERE LICENSE_ID NOT IN (SELECT LICENSE_ID FROM SERVED_LICENSE)");
		update(conn, "DELETE FROM USER_HOST WHERE USER_HOST_ID NOT IN (SELECT USER_HOST_ID FROM PER_USER_FACT WHERE USER_HOST_ID IS NOT NULL)"
				+ " AND USER_HOST_ID NOT IN (SELECT USER_HOST_ID FROM PER_USER_DENIAL WHERE USER_HOST_ID IS NOT NULL)");
	}

	/**
	 * Saves a chargeback group and records one action on it at the given time for the given users: they join the
	 * group when it is created or they are added (action 1), and leave it when they are removed or it is archived
	 * (action 0). Archiving also marks the group archived (status 0). Returns 0.
	 */
	public static void insertChargebackGroupDetails(String groupName, String groupKey, String createdBy, String groupType, String description,
			String groupFilter, String mappedUserAttribute, String groupBaseDN, String userAttributeFilter, int inputAttributeFilterType,
			Clob ldapGroups, String groupQuery, ArrayList<?> usernames, int operation, Timestamp timeOfDay, short[] result) throws SQLException {
		Connection conn = connection();
		int groupId = saveGroup(conn, groupKey, groupName, createdBy, groupType, description, groupFilter, mappedUserAttribute, groupBaseDN,
				userAttributeFilter, inputAttributeFilterType, ldapGroups, groupQuery, timeOfDay, timeOfDay, (ARCHIVE_GROUP == operation) ? 0 : 1,
				CREATE_GROUP != operation && ARCHIVE_GROUP != operation);
		int action = (ADD_USER == operation || CREATE_GROUP == operation) ? 1 : 0;
		int groupActionId = insert(conn, "INSERT INTO CHARGEBACK_GROUP_ACTION (GROUP_ID, ACTION, TIME_OF_DAY) VALUES (?, ?, ?)", groupId, action,
				timeOfDay);
		for (Object username : usernames) {
			int groupUserId = find(conn, "SELECT GROUP_USER_ID FROM CHARGEBACK_GROUP_USER WHERE USERNAME = ?", username);
			if (0 >= groupUserId) {
				groupUserId = insert(conn, "INSERT INTO CHARGEBACK_GROUP_USER (USERNAME) VALUES (?)", username);
			}
			update(conn, "INSERT INTO CHARGEBACK_GROUP_ACTION_USERS (GROUP_ACTION_ID, GROUP_USER_ID) VALUES (?, ?)", groupActionId, groupUserId);
		}
		result[0] = 0;
	}

	/** Saves all the details of a chargeback group read from an older release's files. */
	public static void migrateChargebackGroupDetails(String groupKey, String groupName, String createdBy, String groupType, String description,
			String groupFilter, String mappedUserAttribute, String groupBaseDN, String userAttributeFilter, int inputAttributeFilterType,
			Clob ldapGroups, String groupQuery, Timestamp timeOfDay, Timestamp lastModified, int groupStatus) throws SQLException {
		saveGroup(connection(), groupKey, groupName, createdBy, groupType, description, groupFilter, mappedUserAttribute, groupBaseDN,
				userAttributeFilter, inputAttributeFilterType, ldapGroups, groupQuery, timeOfDay, lastModified, groupStatus, false);
	}

	/* Updates the group with this key (its creation time and creator stay; its status too when keepStatus) or inserts it. */
	private static int saveGroup(Connection conn, String groupKey, String groupName, String createdBy, String groupType, String description,
			String groupFilter, String mappedUserAttribute, String groupBaseDN, String userAttributeFilter, int inputAttributeFilterType,
			Clob ldapGroups, String groupQuery, Timestamp timeOfDay, Timestamp lastModified, int groupStatus, boolean keepStatus)
			throws SQLException {
		String strLdapGroups = (null == ldapGroups) ? null : ldapGroups.getSubString(1, (int) ldapGroups.length());
		int groupId = find(conn, "SELECT GROUP_ID FROM CHARGEBACK_GROUP WHERE GROUP_KEY = ?", groupKey);
		if (0 < groupId) {
			update(conn, "UPDATE CHARGEBACK_GROUP SET GROUP_NAME = ?, GROUP_TYPE = ?, DESCRIPTION = ?, GROUP_FILTER = ?, MAPPED_USER_ATTRIBUTE = ?,"
					+ " GROUP_BASE_DN = ?, USER_ATTRIBUTE_FILTER = ?, INPUT_ATTRIBUTE_FILTER_TYPE = ?, LDAP_GROUPS = ?, GROUP_QUERY = ?,"
					+ " LAST_MODIFIED = ?, GROUP_STATUS = COALESCE(?, GROUP_STATUS) WHERE GROUP_ID = ?", groupName, groupType, description,
					groupFilter, mappedUserAttribute, groupBaseDN, userAttributeFilter, inputAttributeFilterType, strLdapGroups, groupQuery,
					lastModified, keepStatus ? null : groupStatus, groupId);
			return groupId;
		}
		return insert(conn, "INSERT INTO CHARGEBACK_GROUP (TIME_OF_DAY, GROUP_NAME, GROUP_KEY, CREATED_BY, LAST_MODIFIED, GROUP_STATUS,"
				+ " GROUP_TYPE, DESCRIPTION, GROUP_FILTER, MAPPED_USER_ATTRIBUTE, GROUP_BASE_DN, USER_ATTRIBUTE_FILTER,"
				+ " INPUT_ATTRIBUTE_FILTER_TYPE, LDAP_GROUPS, GROUP_QUERY) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", timeOfDay,
				groupName, groupKey, createdBy, lastModified, groupStatus, groupType, description, groupFilter, mappedUserAttribute,
				groupBaseDN, userAttributeFilter, inputAttributeFilterType, strLdapGroups, groupQuery);
	}

	private static int licenseId(Connection conn, String feature, String product, String daemon, int tokenCount) throws SQLException {
		int id = find(conn, "SELECT LICENSE_ID FROM LICENSE WHERE FEATURE = ? AND PRODUCT = ? AND DAEMON = ? AND TOKEN_COUNT = ?", feature,
				product, daemon, tokenCount);
		return (0 < id) ? id
				: insert(conn, "INSERT INTO LICENSE (FEATURE, DAEMON, PRODUCT, TOKEN_COUNT) VALUES (?, ?, ?, ?)", feature, daemon, product,
						tokenCount);
	}

	/* The served license of a product's feature on a license server, the active and latest first; one that was
	 * never reported is recorded as served from the given time. */
	private static int servedLicenseId(Connection conn, String feature, String product, int tokenCount, String daemon,
			String hostnamePortnumber, Timestamp time) throws SQLException {
		int id = find(conn, "SELECT SL.SERVED_LICENSE_ID FROM SERVED_LICENSE SL INNER JOIN LICENSE L ON SL.LICENSE_ID = L.LICENSE_ID"
				+ " WHERE L.FEATURE = ? AND L.PRODUCT = ? AND SL.HOSTNAME_PORTNUMBER = ? ORDER BY SL.ISACTIVE DESC, SL.SERVED_LICENSE_ID DESC",
				feature, product, hostnamePortnumber);
		if (0 < id) {
			return id;
		}
		Date date = new Date(time.getTime());
		return insert(conn, "INSERT INTO SERVED_LICENSE (LICENSE_ID, HOSTNAME_PORTNUMBER, VERSION, ISSUE_DATE, EXPIRY_DATE, QUANTITY, ISACTIVE)"
				+ " VALUES (?, ?, '1.0', ?, ?, 1, '1')", licenseId(conn, feature, product, daemon, tokenCount), hostnamePortnumber, date, date);
	}

	private static int userHostId(Connection conn, String username, String hostname) throws SQLException {
		int id = find(conn, "SELECT USER_HOST_ID FROM USER_HOST WHERE USERNAME = ? AND HOSTNAME = ?", username, hostname);
		return (0 < id) ? id : insert(conn, "INSERT INTO USER_HOST (USERNAME, HOSTNAME) VALUES (?, ?)", username, hostname);
	}

	private static Connection connection() throws SQLException {
		return DriverManager.getConnection("jdbc:default:connection");
	}

	/* The first column of the first row, 0 when there is none. */
	private static int find(Connection conn, String query, Object... values) throws SQLException {
		try (PreparedStatement ps = prepare(conn, query, Statement.NO_GENERATED_KEYS, values); ResultSet rs = ps.executeQuery()) {
			return rs.next() ? rs.getInt(1) : 0;
		}
	}

	/* The generated key of the inserted row. */
	private static int insert(Connection conn, String insert, Object... values) throws SQLException {
		try (PreparedStatement ps = prepare(conn, insert, Statement.RETURN_GENERATED_KEYS, values)) {
			ps.executeUpdate();
			try (ResultSet rs = ps.getGeneratedKeys()) {
				rs.next();
				return rs.getInt(1);
			}
		}
	}

	private static int update(Connection conn, String statement, Object... values) throws SQLException {
		try (PreparedStatement ps = prepare(conn, statement, Statement.NO_GENERATED_KEYS, values)) {
			return ps.executeUpdate();
		}
	}

	private static PreparedStatement prepare(Connection conn, String statement, int generatedKeys, Object... values) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(statement, generatedKeys);
		for (int i = 0; i < values.length; i++) {
			if (null == values[i]) {
				ps.setNull(i + 1, ps.getParameterMetaData().getParameterType(i + 1));
			} else {
				ps.setObject(i + 1, values[i]);
			}
		}
		return ps;
	}
}
