/*
 * Checks CheckTomcatStatus against a server.xml placed in a test install location. A port that
 * accepts connections gives ERROR for rollback and update but OK for install. A closed port gives
 * OK, and a malformed file gives WARNING. A ServerSocket on localhost keeps the port listening
 * inside the try block.
 */
package com.ibm.rcl.install.server.admin.prereq.tomcat.stop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static stubs.cic.InstallerAgent.installLocation;
import static stubs.cic.InstallerAgent.serverXml;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;

import stubs.cic.InstallerAgent.Context;
import stubs.cic.InstallerAgent.Job;

class CheckTomcatStatusTest {

	private final CheckTomcatStatus check = new CheckTomcatStatus();

	@Test
	void errorWhileThePortListensOkWhenClosedWarningWhenServerXmlIsBroken() throws Exception {
		int closedPort;
		try (ServerSocket tomcat = new ServerSocket(0, 50, InetAddress.getByName("localhost"))) {
			String running = installLocation(serverXml(tomcat.getLocalPort()));
			IStatus status = check.evaluate(new Context(true, new Job("rollback", "o", running)));
			assertEquals(IStatus.ERROR, status.getSeverity());
			assertTrue(status.getMessage().startsWith(Utils.RLKS_ADMIN_SERVER_RUNNING_ERROR_ROLLBACK_ID));
			// An install job is OK even while the port listens.
			assertTrue(check.evaluate(new Context(true, new Job("install", "o", running))).isOK());
			// With the protocol attribute removed, the connector's port is still probed, so update
			// also reports ERROR.
			String defaultProtocol = installLocation(serverXml(tomcat.getLocalPort()).replace(" protocol=\"HTTP/1.1\"", ""));
			assertEquals(IStatus.ERROR, check.evaluate(new Context(true, new Job("update", "o", defaultProtocol))).getSeverity());
			// The port is kept so that, after the socket closes, the next check probes a port
			// nobody listens on.
			closedPort = tomcat.getLocalPort();
		}
		assertTrue(check.evaluate(new Context(true, new Job("uninstall", "o", installLocation(serverXml(closedPort))))).isOK());

		// A bare, unclosed <Server> element cannot be read as server.xml, so the running state is
		// unknown and the result is a warning.
		IStatus unknown = check.evaluate(new Context(true, new Job("modify", "o", installLocation("<Server>"))));
		assertEquals(IStatus.WARNING, unknown.getSeverity());
		assertTrue(unknown.getMessage().startsWith(Utils.RLKS_ADMIN_SERVER_RUNNING_UNKNOWN_WARN_MODIFY_ID));
	}
}
