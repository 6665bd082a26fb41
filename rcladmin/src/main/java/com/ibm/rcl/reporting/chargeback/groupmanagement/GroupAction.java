/*
 * Group action codes; each value is the iOperation number passed to addOrRemoveUsersToGroup.
 */
package com.ibm.rcl.reporting.chargeback.groupmanagement;

public enum GroupAction {

	CREATE_GROUP(2), ARCHIVE_GROUP(3), ADD_USER(1), REMOVE_USER(0);
	
	private int value;
	
	GroupAction (int value) {
		this.value = value;
	}
	
	public int getValue() {
		return this.value;
	}
}
