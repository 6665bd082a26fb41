/*
 * Kinds of group; rows typed LDAP load as LDAPGroup, all others as CustomGroup.
 */
package com.ibm.rcl.reporting.chargeback.groupmanagement;

public enum GroupType {

	LDAP, FLEX_OPTIONS, CUSTOM;
	
}
