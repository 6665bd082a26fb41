/*
 * Keys of the property map read by group managers' createGroup and modifyGroup methods.
 */
package com.ibm.rcl.reporting.chargeback.groupmanagement;

public enum GroupProperties {

	GROUP_BASE_DN,
	GROUP_FILTER,
	GROUP_LIST,
	MAPPED_USER_ATTRIBUTE,
	GROUP_ID,
	GROUP_DISPLAY_NAME,
	GROUP_DESCRIPTION,
	GROUP_CREATOR,
	GROUP_CREATION_TIME,
	GROUP_INPUT_ATTRIBUTE_FILTER_TYPE,
	USER_ATTRIBUTE_FILTER,
	GROUP_QUERY,
	GROUP_LAST_MODIFIED_TIME,
	GROUP_USER_ADDLIST,
	GROUP_USER_REMOVELIST

}
