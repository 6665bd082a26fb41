/* Stand-in for the installer agent's offering (an installable package), which can't be had here. */
package com.ibm.cic.common.core.model;

public interface IOffering {

	IIdentity getIdentity();
}
