/* Stand-in for the installer agent's identity of an offering, which can't be had here. */
package com.ibm.cic.common.core.model;

public interface IIdentity {

	String getId();
}
