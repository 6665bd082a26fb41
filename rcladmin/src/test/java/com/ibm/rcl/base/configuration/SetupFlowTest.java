/*
 * Walks through the setup against a database server started locally through Db2Server, then checks
 * how ARTRequestHandlerInterceptor answers data requests while that server is down and after it
 * returns. Setup state is written only to copies in a temporary folder. One session is shared by
 * all requests, and the DATABASE_UNREACHABLE flag it holds makes the order of requests matter.
 */
package com.ibm.rcl.base.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rcl.database.configuration.SaveDatabaseConnectionDetails;
import com.ibm.rcl.setup.SetupAdministrator;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.apache.derby.drda.NetworkServerControl;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import stubs.db2.Db2Server;

/** The setup as a user goes through it, and the requests for data while the configured database is unreachable. */
class SetupFlowTest {

	@TempDir
	static Path dir;

	/**
	 * Sends a GET for the products servlet through preHandle only and asserts whether it lets the
	 * request through; the response is returned so callers can read the status it set.
	 */
	private static MockHttpServletResponse request(MockHttpSession session, boolean bExpectedToPass) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/reporting/servlets/GetProducts");
		request.setServletPath("/reporting/servlets/GetProducts");
		request.setSession(session);
		MockHttpServletResponse response = new MockHttpServletResponse();
		assertEquals(bExpectedToPass, new ARTRequestHandlerInterceptor().preHandle(request, response, null));
		return response;
	}

	@Test
	void setupIsCompleteOnceTheDatabaseIsSavedAndDataRequestsAnswer602WhileItIsUnreachable() throws Exception {
		FileUtils.copyDirectory(new File("home"), dir.resolve("home").toFile());
		FileUtils.copyDirectory(new File("db2helperfiles"), dir.resolve("db2helperfiles").toFile());
		// RuntimeParams reads RCLADMIN_HOME from system properties before the environment, so this
		// points the server at the copy.
		System.setProperty("RCLADMIN_HOME", dir.resolve("home/rcladmin").toString());
		System.setProperty("derby.system.home", dir.resolve("derby").toString());
		int port;
		// Binding port 0 lets the system choose a free port; the socket is closed so the database
		// server can bind it.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		NetworkServerControl server = Db2Server.start("rcladmin", "setup-password", port);
		MockHttpSession session = new MockHttpSession();

		// no database configured yet: the setup is pending and requests pass
		assertFalse(SetupAdministrator.checkSetupStatus());
		request(session, true);

		MockHttpServletRequest form = new MockHttpServletRequest("POST", "/database/servlets/SaveDatabaseConnectionDetails");
		form.addParameter("Host", "localhost");
		form.addParameter("Port", String.valueOf(port));
		form.addParameter("Username", "rcladmin");
		form.addParameter("Password", "setup-password");
		new SaveDatabaseConnectionDetails().doPost(form, new MockHttpServletResponse());
		assertTrue(SetupAdministrator.checkSetupStatus());
		// 200 is the mock response's default, so it shows the interceptor set no error status.
		assertEquals(200, request(session, true).getStatus());

		// the database goes away: the first request is answered 602, the next ones pass to their pages
		server.shutdown();
		assertEquals(602, request(session, false).getStatus());
		assertEquals("1", session.getAttribute("DATABASE_UNREACHABLE"));
		request(session, true);

		server = Db2Server.start("rcladmin", "setup-password", port);
		// With the server back on the same port, a passing request clears the flag.
		request(session, true);
		assertNull(session.getAttribute("DATABASE_UNREACHABLE"));
		server.shutdown();
	}
}
