/*
 * A serializable class whose only member is a public no-argument constructor.
 */
package com.ibm.rcl.reporting.chargeback.synchronizer;

import java.io.Serializable;

public class GroupSyncObject implements Serializable {

	public GroupSyncObject() {
	}

}
