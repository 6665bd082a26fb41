/* Stand-in for the installer agent's logger, which can't be had here. */
package com.ibm.cic.agent.core.api;

public interface ILogger {

	void error(Throwable t);
}
