/* Stand-in for the installer agent's profile (a package group and where it is installed), which
 * can't be had here. */
package com.ibm.cic.agent.core.api;

public interface IProfile {

	String getInstallLocation();
}
