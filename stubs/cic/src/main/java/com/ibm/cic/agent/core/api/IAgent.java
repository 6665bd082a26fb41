/* Stand-in for the installer agent, which can't be had here: it tells whether it is checking
 * prerequisites or only evaluating applicability. */
package com.ibm.cic.agent.core.api;

public interface IAgent {

	boolean isCheckingPrerequisites();
}
