/* Stand-in for a job of the installer agent (install, uninstall, modify, rollback or update of an
 * offering in a profile), which can't be had here. */
package com.ibm.cic.agent.core.api;

import com.ibm.cic.common.core.model.IOffering;

public interface IAgentJob {

	IOffering getOffering();

	IProfile getAssociatedProfile();

	boolean isInstall();

	boolean isUninstall();

	boolean isModify();

	boolean isRollback();

	boolean isUpdate();
}
