/*
 * Warns during an install's prerequisite check when the installer runs as root, and otherwise
 * reports OK. evaluate adapts the context to the agent and branches on whether prerequisites are
 * being checked, while the applicability check always passes. Root is detected by running the id
 * command and scanning its output.
 */
package com.ibm.rcl.rlks.im.prereq.rootuser;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IMStatuses;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.rcl.install.server.admin.prereq.tomcat.stop.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CheckForRootUser implements ISelectionExpression {

	/**
	 * Matched as a prefix of each output line of id, so "uid=0(root) gid=0(root)" matches.
	 */
	public static final String RLKS_USER_ROOT_ID = "uid=0(root)";

	@Override
	public IStatus evaluate(EvaluationContext context) {
		// The context is assumed to be IAdaptable; any other context throws ClassCastException.
		IAdaptable adaptable = (IAdaptable) context;

		IAgent agent = (IAgent) adaptable.getAdapter(IAgent.class);
		if (agent.isCheckingPrerequisites()) {
			return performPrerequisiteCheck(adaptable, agent);
		} else {
			return performApplicabilityCheck(adaptable, agent);
		}
	}

	private IStatus performApplicabilityCheck(IAdaptable adaptable, IAgent agent) {
		return Status.OK_STATUS;
	}

	private IStatus performPrerequisiteCheck(IAdaptable adaptable, IAgent agent) {
		IAgentJob job = (IAgentJob) adaptable.getAdapter(IAgentJob.class);
		// Short-circuit order means the id process is only started for install jobs.
		if (job.isInstall() && isUserRoot()) {
			return IMStatuses.WARNING.get(Utils.getWarningStatusUIDString(),
					Messages.CHECK_ROOT_IMPACT, Messages.CHECK_ROOT_USER_ACTION, 0x2,
					Messages.CHECK_ROOT_WARN_MSSG
			);
		} else {
			return Status.OK_STATUS;
		}
	}

	/**
	 * Checks if current user is root.
	 * 
	 * @return "true" if current user is root
	 */
	private static boolean isUserRoot() {
		boolean ret = false;

		ProcessBuilder builder = new ProcessBuilder("id");
		// Merged stderr is read in the same loop; an error line won't match the prefix.
		builder.redirectErrorStream(true);
		try {
			Process pr = builder.start();
			BufferedReader in = new BufferedReader(new InputStreamReader(pr.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				if (line.startsWith(RLKS_USER_ROOT_ID)) {
					ret = true;
				}
			}
			// If starting, reading or waiting fails, the trace is printed and ret stays false, so
			// the check reports OK.
			pr.waitFor();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return ret;
	}


}
