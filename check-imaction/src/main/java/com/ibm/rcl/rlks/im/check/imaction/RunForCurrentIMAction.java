/*
 * Decides whether a selection applies: it returns OK only when the context's agent jobs include an
 * install of the offering with id RLKS_OFFERING_ID, CANCEL otherwise, and a WARNING when the
 * context cannot be adapted.
 */
package com.ibm.rcl.rlks.im.check.imaction;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.common.core.model.ISelectionExpression;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class RunForCurrentIMAction implements ISelectionExpression {

	public static String RLKS_OFFERING_ID = "com.ibm.rational.license.key.server"; //$NON-NLS-1$

	
	public IStatus evaluate(EvaluationContext context) {
		
		if ((context == null) || !(context instanceof IAdaptable)) {
			return new Status(IStatus.WARNING, this.getClass().getCanonicalName(), 
					"Unable to determine whether RLKS is installed or not. Continuing by assuming RLKS is installed "); //$NON-NLS-1$
		}
		

		boolean is_rlks_part_of_this_install = false;
		// A null adapter result skips the loop and ends in CANCEL.
		IAgentJob[] agent_job = (IAgentJob[]) ((IAdaptable) context).getAdapter(IAgentJob[].class);
		if(agent_job != null){
			for(int i=0;i < agent_job.length; i++){
				// The id must match exactly, and a matching job that is not an install is ignored.
				if(agent_job[i].getOffering().getIdentity().getId().compareTo(RLKS_OFFERING_ID) == 0 && agent_job[i].isInstall()){
					is_rlks_part_of_this_install = true;
					break;
				}
			}
		}
		 
		if(is_rlks_part_of_this_install)
			return Status.OK_STATUS;
			
		else
			return Status.CANCEL_STATUS;		

	}
}
