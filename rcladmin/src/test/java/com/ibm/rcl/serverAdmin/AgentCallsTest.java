/*
 * Starts an HTTPS server on loopback with a freshly generated self-signed key, and calls
 * DataPullThread and GetServerStatusService against it over TLS. The setup stores the agent
 * password as IV and cipher files under Reports/Agent of a temporary home. The status endpoint
 * answers Running only when the request body holds that password in plain form. The license-data
 * endpoint echoes its query string as JSON, so the test can check the parameters the client built.
 * The server and the home are shared by both tests and set up once.
 */
package com.ibm.rcl.serverAdmin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.rcl.data.pull.DataPullThread;
import com.ibm.rcl.reporting.security.AESEncryption;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.wink.json4j.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Calls to a licence server's agent, which speaks TLS only, with a self-signed certificate. */
class AgentCallsTest {

	/**
	 * JUnit creates this folder once for the class and removes it afterwards; it also becomes
	 * RCLADMIN_HOME.
	 */
	@TempDir
	static Path home;

	static HttpsServer agent;

	@BeforeAll
	static void startAgent() throws Exception {
		Files.createDirectories(home.resolve("conf/rcladmin"));
		Files.createDirectories(home.resolve("Reports/Agent"));
		// Set before any code under test runs, so that code finds the files written below.
		System.setProperty("RCLADMIN_HOME", home.toString());
		// get(0) is written as the IV file and get(1) as the cipher file.
		List<byte[]> ivAndCipher = AESEncryption.getInstance("Agent", home.resolve("Reports/Agent/ARTAdmin_KeyStore.bin").toString())
				.encrypt("Agent", "agent-password");
		Files.write(home.resolve("Reports/Agent/ARTAdmin_IV.bin"), ivAndCipher.get(0));
		Files.write(home.resolve("Reports/Agent/ARTAdmin_Cipher.bin"), ivAndCipher.get(1));

		Path keystore = home.resolve("agent.p12");
		// Runs the JDK's keytool to make a one-day RSA key pair in a PKCS12 store; inheritIO sends
		// its output to the build log.
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
				"-alias", "agent", "-keyalg", "RSA", "-dname", "CN=agent", "-validity", "1", "-storetype", "PKCS12",
				"-keystore", keystore.toString(), "-storepass", "changeit").inheritIO().start();
		// A non-zero exit from keytool stops the setup before the store is loaded.
		assertEquals(0, keytool.waitFor());
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keystore)) {
			keys.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, "changeit".toCharArray());
		// Only key managers are supplied; with null trust managers and a null random source, the
		// JSSE defaults apply.
		SSLContext tls = SSLContext.getInstance("TLSv1.2");
		tls.init(keyManagers.getKeyManagers(), null, null);

		// Port 0 takes a free port, which the tests read back through getAddress.
		agent = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		agent.setHttpsConfigurator(new HttpsConfigurator(tls));
		// Echoes the raw query so the test sees exactly the parameters that were sent.
		agent.createContext("/rclagent/agent/getLicenseData", exchange -> reply(exchange, "{\"query\":\"" + exchange.getRequestURI().getQuery() + "\"}"));
		agent.createContext("/iclagent/art/communication/GetServerStatus", exchange -> {
			String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// The reply is fields joined by ===, and the test reads Running and 27000 from it. A
			// request without the password gets Not Running.
			reply(exchange, request.contains("Password=agent-password") ? "Running===27000===/opt/rlks/lic.dat===/opt/rlks/lmgrd.log===false" : "Not Running");
		});
		agent.start();
	}

	private static void reply(com.sun.net.httpserver.HttpExchange exchange, String text) throws java.io.IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		// Sends the body length first, so the client reads a fixed-length body; close ends the
		// exchange.
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	@AfterAll
	static void stopAgent() {
		agent.stop(0);
	}

	@Test
	void licenseDataIsPulledOverTls() throws Exception {
		// host:port with the values 3 and 7 must come back as the query
		// lastEndTableIndex=3&lastEndFactIndex=7, which shows the call reached the TLS endpoint.
		JSONObject payload = new DataPullThread(null).prepareServerJSONObject("localhost:" + agent.getAddress().getPort(), "3", 7);
		assertEquals("lastEndTableIndex=3&lastEndFactIndex=7", payload.getString("query"));
	}

	@Test
	void serverStatusIsReadFromTheAgentOrMarkedUnreachable() throws Exception {
		GetServerStatusService statusProvider = new GetServerStatusService();
		JSONObject status = statusProvider.fetchServerDetailsAndReturnStatus("lab", "localhost", "RLKS", agent.getAddress().getPort());
		assertEquals("Running", status.getString("Status"));
		assertEquals("Stopped", status.getString("Reporting"));
		assertEquals("27000", status.getString("ServerPort"));

		int iClosedPort;
		// A port that was bound and then released is closed, so the connection is refused.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			iClosedPort = socket.getLocalPort();
		}
		status = statusProvider.fetchServerDetailsAndReturnStatus("lab", "localhost", "RLKS", iClosedPort);
		// With no agent answering, both fields hold unreachable markers, and the port comes back
		// as an int under Port.
		assertEquals("License Unreachable", status.getString("Status"));
		assertEquals("Server Unreachable", status.getString("Reporting"));
		assertEquals(iClosedPort, status.getInt("Port"));
	}
}
