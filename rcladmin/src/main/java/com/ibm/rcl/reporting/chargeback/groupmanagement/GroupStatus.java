/*
 * Group lifecycle states; group_status 1 loads as CREATED, anything else ARCHIVED.
 */
package com.ibm.rcl.reporting.chargeback.groupmanagement;

public enum GroupStatus {
	
	CREATED, ARCHIVED;
}
