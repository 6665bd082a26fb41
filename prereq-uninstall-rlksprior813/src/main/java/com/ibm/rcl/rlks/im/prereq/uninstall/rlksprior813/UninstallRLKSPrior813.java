/*
 * Answers the installer agent for this selection expression: a prerequisite check on an install
 * job yields a warning built from the localized messages, and every other case yields OK. The
 * context is adapted to get the agent and the job.
 */
package com.ibm.rcl.rlks.im.prereq.uninstall.rlksprior813;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IMStatuses;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.rcl.install.server.admin.prereq.tomcat.stop.Utils;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class UninstallRLKSPrior813 implements ISelectionExpression {

	public UninstallRLKSPrior813() {
		super();
	}

	public IStatus evaluate(ISelectionExpression.EvaluationContext context) {
		IAdaptable adaptableObject = (IAdaptable)context;
		IAgent agent = (IAgent)adaptableObject.getAdapter(IAgent.class);
		
		// The agent's mode picks the path; the context must adapt to a non-null agent, since it is
		// used here without a check.
		if (agent.isCheckingPrerequisites()) {
			return performPrerequisiteCheck(adaptableObject, agent);
		} else {
			return performApplicabilityCheck(adaptableObject, agent);
		}
	}

	private IStatus performApplicabilityCheck(IAdaptable adaptableObject,
			IAgent agent) {
		// Applicability always passes, whatever the job.
		return Status.OK_STATUS;
	}

	private IStatus performPrerequisiteCheck(IAdaptable adaptableObject,
			IAgent agent) {
		IAgentJob job = (IAgentJob)adaptableObject.getAdapter(IAgentJob.class);
		
		// Only an install job gets the warning, whose UID comes from the shared Utils helper.
		if (job.isInstall()) {
			return IMStatuses.WARNING.get(
					Utils.getWarningStatusUIDString(),
					Messages.RLKS_PRIOR813_USER_IMPACT,
					Messages.RLKS_PRIOR813_USER_ACTION,
					2,
					Messages.RLKS_PRIOR813_WARN_MSG,
					new Object[0]);
		}
		
		return Status.OK_STATUS;
	}

}
