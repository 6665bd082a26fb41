/*
 * Starts an embedded directory from a copy of the shipped conf folder and registers the add/edit,
 * delete and read controllers in a Spring context around it. It then drives them with mock POST
 * and GET requests. Sign-in is checked as the web app does it: a search by uid under
 * ou=users,o=rcl and then a bind as the entry found. Both tests share the one directory, started
 * once, and the shipped rcladmin account stays through both, which the final count of one user
 * relies on.
 */
package com.ibm.rcl.userManagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rcl.setup.SetupAdministrator;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.wink.json4j.JSONArray;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.core.support.LdapContextSource;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.ldap.server.ApacheDSContainer;

/** Adding, editing, listing and deleting the users of the embedded directory (Users.ldif), which the code restarts. */
class UserManagementTest {

	static AnnotationConfigApplicationContext context;
	static LdapTemplate directory;

	@BeforeAll
	static void startEmbeddedDirectory() throws Exception {
		// A fresh home under target on each run, so users left by an earlier run cannot make the
		// add of jsmith fail as a duplicate.
		Path home = new File("target/test-home-users").getAbsoluteFile().toPath();
		FileUtils.deleteDirectory(home.toFile());
		FileUtils.copyDirectory(new File("home/rcladmin/conf"), home.resolve("conf").toFile());
		// Set as a system property, which RuntimeParams.getServerPath reads ahead of the
		// environment variable, so code resolving the home through it finds this copy.
		System.setProperty("RCLADMIN_HOME", home.toString());
		SetupAdministrator.copyLDIFFile();
		int port; // the web app's container on a free port, so that a running web app is not disturbed
		// Port 0 makes the system pick a free loopback port; the socket is closed at once and only
		// its number is kept.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		// The container serves the entries of the temporary LDIF file in conf/rcladmin under the
		// base dc=ibm,dc=com.
		ApacheDSContainer container = new ApacheDSContainer("dc=ibm,dc=com", "file:///" + home + "/conf/rcladmin/.Users_Temporary.ldif");
		container.setPort(port);
		context = new AnnotationConfigApplicationContext();
		// Put first among the property sources, so a lookup of RCLADMIN_HOME in the context gives
		// this copy rather than any outer value.
		context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("home", Map.of("RCLADMIN_HOME", home.toString())));
		// Handed in ready-made under this bean name, so the context starts it on refresh and stops
		// it on close, and beans that need the container get this instance.
		context.registerBean("internalApacheDsContainer", ApacheDSContainer.class, () -> container);
		context.register(AddEditAUser.class, DeleteUsers.class, ReadUsersDetails.class);
		context.refresh();
		LdapContextSource source = new LdapContextSource(); // as the sign-in of the web app: search by uid, bind as the user found
		// The base in the URL makes the DNs below relative to dc=ibm,dc=com, e.g. ou=users,o=rcl.
		source.setUrl("ldap://127.0.0.1:" + port + "/dc=ibm,dc=com");
		source.afterPropertiesSet();
		directory = new LdapTemplate(source);
	}

	@AfterAll
	static void stop() {
		context.close();
	}

	static boolean signsIn(String user, String password) {
		// True only when the uid search finds exactly one entry and a bind as that entry with the
		// password succeeds; an unknown user or a wrong password gives false.
		return directory.authenticate("ou=users,o=rcl", "(uid=" + user + ")", password);
	}

	/**
	 * Parameters come in name, value pairs; any controller other than AddEditAUser is taken as
	 * DeleteUsers. The session holds rcladmin as the signed-in user, and the response status is
	 * returned.
	 */
	static int post(Object controller, String... parameters) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/");
		for (int i = 0; i < parameters.length; i += 2)
			request.addParameter(parameters[i], parameters[i + 1]);
		request.getSession().setAttribute("Username", "rcladmin");
		MockHttpServletResponse response = new MockHttpServletResponse();
		if (controller instanceof AddEditAUser)
			((AddEditAUser) controller).doPost(request, response);
		else
			((DeleteUsers) controller).doPost(request, response);
		return response.getStatus();
	}

	/**
	 * The user list as the read controller writes it, a JSON array text.
	 */
	static String users() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		context.getBean(ReadUsersDetails.class).doGet(new MockHttpServletRequest(), response);
		return response.getContentAsString();
	}

	@Test
	void addedUserSignsInEditedKeepsItAndDeletedCannot() throws Exception {
		AddEditAUser addEdit = context.getBean(AddEditAUser.class);
		// 200 for a new user ID; the sign-ins that follow prove the password was stored usable for
		// a bind.
		assertEquals(200, post(addEdit, "WhichFlow", "Add", "UserID", "jsmith", "FullName", "John Smith", "Privilege", "RCLReportingUser", "Password", "s3cret"));
		assertTrue(signsIn("jsmith", "s3cret"));
		assertFalse(signsIn("jsmith", "wrong"));
		assertTrue(users().contains("\"uid\":\"jsmith\""));
		// the same user ID once more is refused, and the user keeps signing in as before
		assertEquals(500, post(addEdit, "WhichFlow", "Add", "UserID", "jsmith", "FullName", "Jane Smith", "Privilege", "RCLAdmin", "Password", "other"));
		assertTrue(signsIn("jsmith", "s3cret"));

		// The edit sends no Password, so the unchanged sign-in below shows the old password is
		// kept.
		assertEquals(200, post(addEdit, "WhichFlow", "Edit", "UserID", "jsmith", "FullName", "J. Smith", "Privilege", "RCLChargebackUser"));
		assertTrue(signsIn("jsmith", "s3cret"));
		// Exactly one RCLChargebackUser group entry must list the full DN of jsmith as a
		// uniqueMember.
		assertTrue(directory.search("cn=RCLChargebackUser,ou=groups,o=rcl", "(uniqueMember=cn=jsmith,ou=users,o=rcl,dc=ibm,dc=com)",
				(javax.naming.directory.Attributes a) -> a).size() == 1);

		assertEquals(200, post(context.getBean(DeleteUsers.class), "UserIDs", "jsmith"));
		assertFalse(signsIn("jsmith", "s3cret"));
		assertTrue(signsIn("rcladmin", "rcladmin"));
		// Only the shipped rcladmin account remains after jsmith is deleted.
		JSONArray left = new JSONArray(users());
		assertEquals(1, left.length());
	}

	@Test
	void ownAccountIsNotDeleted() throws Exception {
		// 506 when the user IDs to delete include the session's own user, rcladmin here.
		assertEquals(506, post(context.getBean(DeleteUsers.class), "UserIDs", "rcladmin"));
	}
}
