/*
 * Boots the server once for all tests, on a temporary copy of the run.dir folder with two free
 * ports written into its bootstrap.properties. The tests talk to it over HTTPS with a client whose
 * trust anchors come from the server's own generated keystore. Each test builds a new client with
 * its own cookie store, so a login does not carry over to another test. The tests cover a login
 * reaching the main page, a wrong password sent to the invalid-credentials logout, and plain HTTP
 * redirected to HTTPS.
 */
package com.ibm.rcl.startup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.catalina.startup.Tomcat;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Starts the web app as the README's start does, on free ports and a copy of the home folder, and logs in. */
class RCLAdminServerTest {

	static Tomcat tomcat;
	static String base;
	static SSLContext ssl;

	@BeforeAll
	static void start() throws Exception {
		// Working on a copy keeps the patched ports and the generated keystore out of run.dir.
		Path run = Files.createTempDirectory("rcladmin");
		FileUtils.copyDirectory(Path.of(System.getProperty("run.dir")).toFile(), run.toFile());
		Path home = run.resolve("home/rcladmin");
		int http = freePort(), https = freePort();
		// Each regex replaces the whole key line, whatever spacing and value it had. The HTTP
		// pattern cannot match the HTTPS key, because after HTTP that key has an S, not whitespace
		// or "=".
		String bootstrap = Files.readString(home.resolve("bootstrap.properties"))
				.replaceAll("RCL_ADMIN_SERVER_PORT_HTTP\\s*=.*", "RCL_ADMIN_SERVER_PORT_HTTP=" + http)
				.replaceAll("RCL_ADMIN_SERVER_PORT_HTTPS\\s*=.*", "RCL_ADMIN_SERVER_PORT_HTTPS=" + https);
		Files.writeString(home.resolve("bootstrap.properties"), bootstrap);
		// Both properties are set before start reads RCLADMIN_HOME. CURRPATH is set to the copied
		// run folder.
		System.setProperty("RCLADMIN_HOME", home.toString());
		System.setProperty("CURRPATH", run.toString());
		tomcat = RCLAdminServer.start();
		base = "https://localhost:" + https + "/rcladmin";

		// The keystore exists only once start has made it, so it is loaded afterwards. Its
		// certificate becomes what the client trusts.
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(home.resolve("conf/rcladmin/server.p12").toFile())) {
			keys.load(in, "rcladmin".toCharArray());
		}
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(keys);
		ssl = SSLContext.getInstance("TLS");
		// With null key managers the client presents no certificate of its own, and the null
		// randomness argument selects the default source.
		ssl.init(null, trust.getTrustManagers(), null);
	}

	@AfterAll
	static void stop() throws Exception {
		tomcat.stop();
		tomcat.destroy();
	}

	/**
	 * Binding port 0 lets the operating system pick a free port, which is read and then released
	 * when the socket closes.
	 */
	static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * The cookie manager keeps the session cookie from login for the client's later requests.
	 */
	HttpClient client() {
		return HttpClient.newBuilder().sslContext(ssl).cookieHandler(new CookieManager()).build();
	}

	HttpResponse<String> login(HttpClient client, String password) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(base + "/login"))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString("username=rcladmin&password=" + password)).build(),
				HttpResponse.BodyHandlers.ofString());
	}

	@Test
	void administratorLogsInAndGetsTheMainPage() throws Exception {
		HttpClient client = client();
		HttpResponse<String> login = login(client, "rcladmin");
		// A 302 follows a successful form login, and the session cookie kept by the client lets
		// /Main answer 200.
		assertEquals(302, login.statusCode());
		HttpResponse<String> main = client.send(HttpRequest.newBuilder(URI.create(base + "/Main")).build(),
				HttpResponse.BodyHandlers.ofString());
		assertEquals(200, main.statusCode(), main.body());
	}

	@Test
	void wrongPasswordIsRefused() throws Exception {
		HttpResponse<String> login = login(client(), "wrong");
		// A failed login is also a redirect, and its Location header ends in
		// /logout/invalidCredentials.
		assertTrue(login.headers().firstValue("Location").orElse("").endsWith("/logout/invalidCredentials"),
				login.headers().toString());
	}

	@Test
	void plainHttpIsRedirectedToHttps() throws Exception {
		// Connector 0 is the HTTP connector, set before the HTTPS one was added. Its port replaces
		// the HTTPS port in the URL.
		String httpBase = base.replace("https://", "http://").replaceAll(":\\d+/", ":"
				+ tomcat.getService().findConnectors()[0].getPort() + "/");
		HttpResponse<String> page = client().send(HttpRequest.newBuilder(URI.create(httpBase + "/login")).build(),
				HttpResponse.BodyHandlers.ofString());
		// HttpClient does not follow redirects by default, so the Location header stays readable
		// here.
		assertTrue(page.headers().firstValue("Location").orElse("").startsWith(base), page.headers().toString());
	}
}
