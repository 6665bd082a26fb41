/*
 * Checks how RunForCurrentIMAction rates installer contexts. A job installing the RLKS offering
 * gives OK even when it follows another job. Uninstalling the offering gives CANCEL, and a null
 * context gives WARNING.
 */
package com.ibm.rcl.rlks.im.check.imaction;

import static com.ibm.rcl.rlks.im.check.imaction.RunForCurrentIMAction.RLKS_OFFERING_ID;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;

import stubs.cic.InstallerAgent.Context;
import stubs.cic.InstallerAgent.Job;

class RunForCurrentIMActionTest {

	private final RunForCurrentIMAction check = new RunForCurrentIMAction();

	@Test
	void okOnlyWhenTheOfferingIsInstalled() {
		// Only the second job names the RLKS offering, so the check must look beyond the first
		// job.
		assertTrue(check.evaluate(new Context(true, new Job("update", "o", null), new Job("install", RLKS_OFFERING_ID, null))).isOK());
		assertEquals(IStatus.CANCEL, check.evaluate(new Context(true, new Job("uninstall", RLKS_OFFERING_ID, null))).getSeverity());
		assertEquals(IStatus.WARNING, check.evaluate(null).getSeverity());
	}
}
