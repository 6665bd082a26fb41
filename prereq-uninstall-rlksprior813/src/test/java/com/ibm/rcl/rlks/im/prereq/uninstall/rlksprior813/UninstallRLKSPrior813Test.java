/*
 * Checks that UninstallRLKSPrior813 warns only for an install job whose Context flag is true. The
 * warning message starts with the shared warning UID string, a space and RLKS_PRIOR813_WARN_MSG.
 * Uninstall jobs and a false flag give OK.
 */
package com.ibm.rcl.rlks.im.prereq.uninstall.rlksprior813;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rcl.install.server.admin.prereq.tomcat.stop.Utils;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;

import stubs.cic.InstallerAgent.Context;
import stubs.cic.InstallerAgent.Job;

class UninstallRLKSPrior813Test {

	private final UninstallRLKSPrior813 check = new UninstallRLKSPrior813();

	@Test
	void warnsOnlyOnAnInstall() {
		IStatus status = check.evaluate(new Context(true, new Job("install", "o", null)));
		assertEquals(IStatus.WARNING, status.getSeverity());
		// The UID prefix comes from the Utils of the Tomcat-stop prerequisite package.
		assertTrue(status.getMessage().startsWith(Utils.getWarningStatusUIDString() + " " + Messages.RLKS_PRIOR813_WARN_MSG));
		assertTrue(check.evaluate(new Context(true, new Job("uninstall", "o", null))).isOK());
		assertTrue(check.evaluate(new Context(false, new Job("install", "o", null))).isOK());
	}
}
