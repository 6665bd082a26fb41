/*
 * Tests run in @Order and depend on one another through static state: the in-memory directory, the
 * Derby database, one signed-in session, and the uids of the two groups that test 2 saves and
 * tests 3 to 5 reuse. Setup gives the class its own home, starts both servers, and posts an LDAP
 * configuration that maps application roles to directory groups. request builds form requests in
 * that session, and uidOf and savedUsers read groups and their members back through the servlets.
 * The tests list directory groups, save and edit LDAP and uploaded groups, synchronize a group,
 * cost its members' usage, archive a group, and list users without a filter.
 */
package com.ibm.rcl.reporting.chargeback.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rcl.data.LicenseDataManager;
import com.ibm.rcl.data.PerUserFact;
import com.ibm.rcl.ldap.SaveLDAPConfiguration;
import com.ibm.rcl.reporting.chargeback.groupmanagement.ChargebackGroupDBManager;
import com.ibm.rcl.reporting.dataProviders.GetChargebackGroupInformation;
import com.ibm.rcl.reporting.dataProviders.GetGroupBasedChargebackData;
import com.ibm.rcl.reporting.dataProviders.GetGroupBasedChargebackUserData;
import com.ibm.rcl.reporting.util.ReportingTestSupport;
import com.ibm.rcl.reporting.util.SaveGlobalCostSettings;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.io.FileUtils;
import org.apache.derby.drda.NetworkServerControl;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import stubs.ldap.DirectoryServer;

/** Chargeback groups of directory groups and of uploaded user lists, kept in the database, and their cost report. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ChargebackGroupsTest {

	/**
	 * The base DN of the stub directory's groups, used both in the LDAP configuration and in every
	 * group request.
	 */
	static final String GROUPS = "ou=groups,dc=directory,dc=example";
	static InMemoryDirectoryServer directory;
	static NetworkServerControl database;
	/**
	 * Every request carries this session, which holds the Username and ties a DownloadUserList
	 * call to the list that the previous servlet call built.
	 */
	static MockHttpSession session = new MockHttpSession();
	/**
	 * Set by test 2; the later tests fail if it has not run first.
	 */
	static String engineering, custom;

	@BeforeAll
	static void startDirectoryAndDatabase() throws Exception {
		// A separate home keeps this class's configuration and report files apart from other test
		// classes.
		Path home = new File("target/test-home-chargeback").getAbsoluteFile().toPath();
		FileUtils.deleteDirectory(home.toFile());
		FileUtils.copyDirectory(new File("home/rcladmin/conf"), home.resolve("conf").toFile());
		System.setProperty("RCLADMIN_HOME", home.toString());
		session.setAttribute("Username", "rcladmin");
		// Port 0 lets the directory take any free port; the configuration reads it back through
		// getListenPort.
		directory = DirectoryServer.start(0, null);

		database = ReportingTestSupport.startDatabase(home, home.resolve("derby"), "db-pw");

		MockHttpServletRequest ldap = new MockHttpServletRequest("POST", "/");
		ldap.addParameter("LDAPURL", "ldap://127.0.0.1:" + directory.getListenPort());
		ldap.addParameter("Username", "uid=ldapbind,ou=people,dc=directory,dc=example");
		ldap.addParameter("Password", "ldapbindpw");
		ldap.addParameter("BaseUserDN", "ou=people,dc=directory,dc=example");
		// Mappings are comma-separated name=attribute pairs, here the user id from uid and the
		// name from cn.
		ldap.addParameter("UserPropertyMapping", "userId=uid,name=cn");
		ldap.addParameter("BaseGroupDN", GROUPS);
		// Each application role is paired with the directory group that grants it.
		ldap.addParameter("ARTToLDAPGroupMapping", "RCLAdmin=RCLAdmins,RCLChargebackUser=RCLChargeback,RCLReportingUser=RCLReporting");
		ldap.addParameter("GroupNameProperty", "cn");
		ldap.addParameter("GroupMemberProperty", "member");
		ldap.addParameter("IsADProperty", "false");
		ldap.addParameter("ADDomainNameProperty", "");
		// service is called directly, with no servlet container; the response is not checked.
		new SaveLDAPConfiguration().service(ldap, new MockHttpServletResponse());
	}

	@AfterAll
	static void stop() throws Exception {
		directory.shutDown(true);
		database.shutdown();
	}

	/** A request of the page's forms, in the signed-in session; a GET carries its parameters in the query too. */
	static MockHttpServletRequest request(String method, String... parameters) {
		// Parameters come as name/value pairs, so an odd count fails on parameters[i + 1]; ("uid",
		// "7", "a", "b") gives the query "uid=7&a=b".
		MockHttpServletRequest request = new MockHttpServletRequest(method, "/");
		request.setSession(session);
		StringBuilder query = new StringBuilder();
		for (int i = 0; i < parameters.length; i += 2) {
			request.addParameter(parameters[i], parameters[i + 1]);
			query.append(i == 0 ? "" : "&").append(parameters[i]).append('=').append(parameters[i + 1]);
		}
		// The query is set for POSTs too; values are joined as given, without URL encoding.
		request.setQueryString(query.toString());
		return request;
	}

	static String uidOf(String groupName) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		new GetChargebackGroups().doGet(request("GET"), response);
		// The group list comes URL-encoded and is decoded before it is parsed as a JSON array of
		// name and uid.
		JSONArray groups = new JSONArray(URLDecoder.decode(response.getContentAsString(), "UTF-8"));
		for (int i = 0; i < groups.length(); i++)
			if (groupName.equals(groups.getJSONObject(i).getString("name")))
				return groups.getJSONObject(i).getString("uid");
		// Returns null when no group has that name; when names repeat, the first match wins.
		return null;
	}

	/**
	 * Loads the group's users into the session, then downloads them as lines separated by CRLF.
	 */
	static String savedUsers(String uid) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		new GetUsersFromSavedGroup().doGet(request("GET", "uid", uid), response);
		assertEquals(200, response.getStatus());
		MockHttpServletResponse download = new MockHttpServletResponse();
		new DownloadUserList().doGet(request("GET"), download);
		return download.getContentAsString();
	}

	@Test
	@Order(1)
	void directoryGroupsAndTheirUsersAreListed() throws Exception {
		MockHttpServletResponse groups = new MockHttpServletResponse();
		// "*" matches every group under the base DN.
		new GetAllLDAPGroups().doGet(request("GET", "baseGroupDN", GROUPS, "searchFilter", "*"), groups);
		assertEquals(200, groups.getStatus());
		assertTrue(groups.getContentAsString().contains("{\"name\":\"Engineering\"}"));
		assertTrue(groups.getContentAsString().contains("{\"name\":\"Sales\"}"));
		MockHttpServletResponse markup = new MockHttpServletResponse();
		// A filter that holds markup is expected to be refused with 403 before any search.
		new GetAllLDAPGroups().doGet(request("GET", "baseGroupDN", GROUPS, "searchFilter", "<img src=x onerror=print()>"), markup);
		assertEquals(403, markup.getStatus());

		MockHttpServletResponse users = new MockHttpServletResponse();
		// ldapGroups is a bracketed list in one string; an empty userAttrFilter takes every
		// member.
		new GetUsersFromLDAPServer().doPost(request("POST", "baseGroupDN", GROUPS, "userAttrMap", "uid", "ldapGroups", "[Engineering]", "userAttrFilter", ""), users);
		assertEquals(200, users.getStatus());
		MockHttpServletResponse download = new MockHttpServletResponse();
		new DownloadUserList().doGet(request("GET"), download);
		// Lines are separated by CRLF with none after the last, so bob ends the content.
		assertEquals("alice\r\nbob", download.getContentAsString());
	}

	@Test
	@Order(2)
	void ldapAndCustomGroupsAreSavedAndListed() throws Exception {
		MockHttpServletResponse saved = new MockHttpServletResponse();
		// uid "0" asks for a new group; the answer is JSON carrying the uid it was given.
		new SaveChargeBackGroup().doPost(request("POST", "groupType", "LDAP", "uid", "0", "groupName", "Eng", "groupDescription", "Engineers",
				"baseGroupDN", GROUPS, "userAttrMap", "uid", "ldapGroups", "[Engineering]", "userAttrFilter", "", "userAttrFilterInMethod", "1"), saved);
		assertEquals(200, saved.getStatus());
		engineering = new JSONObject(saved.getContentAsString()).getString("uid");
		assertEquals("alice\r\nbob", savedUsers(engineering));
		// Posting again with the saved uid updates that group in place, changing only its
		// description.
		new SaveChargeBackGroup().doPost(request("POST", "groupType", "LDAP", "uid", engineering, "groupName", "Eng", "groupDescription", "Builders",
				"baseGroupDN", GROUPS, "userAttrMap", "uid", "ldapGroups", "[Engineering]", "userAttrFilter", "", "userAttrFilterInMethod", "1"), saved);
		assertEquals("Builders", ChargebackGroupDBManager.getInstance().getGroup(engineering).getDescription());

		// The upload request carries the real session id.
		MockHttpServletRequest upload = request("POST", "groupType", "CUSTOM", "uid", "0", "groupName", "Contractors", "groupDescription", "", "sessionId", session.getId());
		MockHttpServletResponse uploaded = new MockHttpServletResponse();
		// The uploaded list has an [ADD] section line followed by one user name per line.
		new SaveChargeBackGroup().doPost(new MockMultipartFile("file", "users.txt", "text/plain", "[ADD]\ncarol\ndave\n".getBytes()), upload, uploaded);
		assertEquals(200, uploaded.getStatus());
		// This upload's response is not parsed, so the uid is looked up by the group's name.
		custom = uidOf("Contractors");
		assertEquals("carol\r\ndave", savedUsers(custom));
		// An empty file with a session id that does not match the session: only the description
		// change is checked afterwards.
		new SaveChargeBackGroup().doPost(new MockMultipartFile("file", "users.txt", "text/plain", new byte[0]), request("POST", "groupType", "CUSTOM",
				"uid", custom, "groupName", "Contractors", "groupDescription", "Outside staff", "sessionId", "--no-file--"), new MockHttpServletResponse());
		assertEquals("Outside staff", ChargebackGroupDBManager.getInstance().getGroup(custom).getDescription());

		MockHttpServletResponse userWithoutAction = new MockHttpServletResponse();
		// A list of names with no section line is expected to be refused with 406.
		new SaveChargeBackGroup().doPost(new MockMultipartFile("file", "users.txt", "text/plain", "carol\n".getBytes()),
				request("POST", "groupType", "CUSTOM", "uid", "0", "groupName", "Broken", "groupDescription", "", "sessionId", session.getId()), userWithoutAction);
		assertEquals(406, userWithoutAction.getStatus());
		// Eng still resolves to the uid first saved, after the update and the failed uploads.
		assertEquals(engineering, uidOf("Eng"));
	}

	@Test
	@Order(3)
	void synchronizeTakesTheDirectoryGroupsNewMembers() throws Exception {
		// Adds dave to the directory group, so a sync must add him to the saved members.
		directory.modify("cn=Engineering," + GROUPS, new Modification(ModificationType.ADD, "member", "uid=dave,ou=people,dc=directory,dc=example"));
		MockHttpServletResponse response = new MockHttpServletResponse();
		new SynchronizeUsers().doGet(request("GET", "uid", engineering), response);
		assertEquals(200, response.getStatus());
		assertEquals("alice\r\nbob\r\ndave", savedUsers(engineering));
		// Removes dave and syncs again, so the later tests see Eng as alice and bob only.
		directory.modify("cn=Engineering," + GROUPS, new Modification(ModificationType.DELETE, "member", "uid=dave,ou=people,dc=directory,dc=example"));
		new SynchronizeUsers().doGet(request("GET", "uid", engineering), new MockHttpServletResponse());
	}

	@Test
	@Order(4)
	void groupReportCostsTheUsageOfItsMembersOnly() throws Exception {
		// Time periods are written as year-month-day-hour-minute-second.
		SimpleDateFormat hour = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		// The usage is placed an hour from now, and the report window below is ±24 h around it.
		long inAnHour = System.currentTimeMillis() + 3600000L;
		LicenseDataManager manager = LicenseDataManager.getANewInstance();
		for (String[] usage : new String[][] { { "alice", "2" }, { "bob", "3" }, { "carol", "7" } }) {
			PerUserFact fact = new PerUserFact();
			fact.setUser(usage[0]);
			fact.setHost("pc-" + usage[0]);
			fact.setTimePeriod(hour.format(new Date(inAnHour)));
			fact.setFeatureName("modeler");
			fact.setProductName("Modeler");
			fact.setFeatureType(-1);
			fact.setLicHostPort("lic1_27000");
			fact.setLicenseHours(usage[1]);
			fact.setProductUsageHours(usage[1]);
			// Each fact goes through the stored procedure; they are committed together after the
			// loop.
			manager.callSP(fact);
		}
		manager.commitTrans(true);
		manager.releaseConnection();

		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		// A Spring context is used so that the bean reads RCLADMIN_HOME from its environment;
		// addFirst puts this source ahead of the others.
		context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("home", Map.of("RCLADMIN_HOME", System.getProperty("RCLADMIN_HOME"))));
		context.register(SaveGlobalCostSettings.class);
		context.refresh();
		// Sets Modeler floating usage at 10 per hour.
		context.getBean(SaveGlobalCostSettings.class).service(request("POST", "Currency", "USD", "Product_0", "Modeler", "Type_0",
				"Floating - Rational License Key Server", "Rate_0", "10"), new MockHttpServletResponse());
		context.close();

		SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		// Both groups, the one server and the product, with GMT dates one day either side of the
		// usage.
		String[] report = { "Chargeback_Group_UUID_0", engineering, "Chargeback_Group_UUID_1", custom, "Server_0", "lic1_27000", "Product_0", "Modeler",
				"Start_Date", gmt.format(new Date(inAnHour - 86400000L)), "End_Date", gmt.format(new Date(inAnHour + 86400000L)), "Locale_Code", "en-US", "Offset", "0" };
		MockHttpServletResponse groups = new MockHttpServletResponse();
		new GetGroupBasedChargebackData().service(request("POST", report), groups);
		// The first element of the outer array holds one cost row for each group.
		JSONArray groupCosts = new JSONArray(groups.getContentAsString()).getJSONArray(0);
		assertEquals(2, groupCosts.length());
		// Eng is alice's 2 h plus bob's 3 h = 5 h × 10 = 50; Contractors is carol's 7 h × 10 = 70.
		// carol's usage never reaches Eng.
		for (int i = 0; i < groupCosts.length(); i++) // Eng: alice's and bob's 5 hours; Contractors: carol's 7
			assertEquals(groupCosts.getJSONObject(i).getString("GroupName").equals("Eng") ? 50.0 : 70.0, groupCosts.getJSONObject(i).getDouble("CostNumericValue"), 0.001);

		// The users' level goes to the report's data file, which the page exports.
		new GetGroupBasedChargebackUserData().service(request("POST", report), new MockHttpServletResponse());
		// The file sits in the data folder of the session's user; data[0] requires at least one
		// match.
		File[] data = new File(System.getProperty("RCLADMIN_HOME"), "Reports/Data/rcladmin").listFiles((dir, name) -> name.startsWith("User_Level_Chargeback"));
		// Whitespace is stripped so the tag sequences match whatever the XML indentation.
		String perUser = FileUtils.readFileToString(data[0], "UTF-8").replaceAll("\\s", "");
		assertTrue(perUser.contains("<Group>Eng</Group><Username>alice</Username>") && perUser.contains("<Group>Eng</Group><Username>bob</Username>")
				&& perUser.contains("<Group>Contractors</Group><Username>carol</Username>") && !perUser.contains("<Group>Eng</Group><Username>carol"), perUser);
	}

	@Test
	@Order(5)
	void archivedGroupIsShownAsArchived() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// Archives the uploaded group; Eng stays as it was.
		new ArchiveChargeBackGroup().doGet(request("GET", "uid", custom), response);
		assertEquals(200, response.getStatus());
		MockHttpServletResponse information = new MockHttpServletResponse();
		new GetChargebackGroupInformation().service(request("GET"), information);
		JSONObject records = new JSONObject(information.getContentAsString());
		// Checks the first record under each key: only the archived group shows ARCHIVED, every
		// other one CREATED.
		for (Object record : records.keySet()) {
			JSONObject group = records.getJSONArray((String) record).getJSONObject(0);
			assertEquals(group.getString("GroupUUID").equals(custom) ? "ARCHIVED" : "CREATED", group.getString("Status"));
		}
	}

	@Test
	@Order(6)
	void directoryGroupsUsersAreListedWhenNoFilterIsSent() throws Exception {
		MockHttpServletResponse users = new MockHttpServletResponse();
		// The userAttrFilter parameter is left out entirely, unlike the empty value sent in test
		// 1; both Sales members must still come back.
		new GetUsersFromLDAPServer().doPost(request("POST", "baseGroupDN", GROUPS, "userAttrMap", "uid", "ldapGroups", "[Sales]"), users);
		assertEquals(200, users.getStatus());
		MockHttpServletResponse download = new MockHttpServletResponse();
		new DownloadUserList().doGet(request("GET"), download);
		assertEquals("carol\r\ndave", download.getContentAsString());
	}
}
