/*
 * Checks that CheckForRootUser warns only for an install job whose Context flag is true and only
 * when the current user is named root. Uninstall jobs and a false flag give OK.
 */
package com.ibm.rcl.rlks.im.prereq.rootuser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;

import stubs.cic.InstallerAgent.Context;
import stubs.cic.InstallerAgent.Job;

class CheckForRootUserTest {

	private final CheckForRootUser check = new CheckForRootUser();

	@Test
	void warnsOnlyOnAnInstallByRoot() {
		// The expected severity depends on the account running the test, so the assertion holds
		// both as root and as any other user.
		int expected = "root".equals(System.getProperty("user.name")) ? IStatus.WARNING : IStatus.OK;
		assertEquals(expected, check.evaluate(new Context(true, new Job("install", "o", null))).getSeverity());
		assertTrue(check.evaluate(new Context(true, new Job("uninstall", "o", null))).isOK());
		assertTrue(check.evaluate(new Context(false, new Job("install", "o", null))).isOK());
	}
}
