/*
 * Chargeback group carrying LDAP settings, filled column by column from a chargeback_group row by
 * ChargebackGroupDBManager.createLDAPGroup. Its fields are plain values with matching accessors on
 * top of ChargebackGroup.
 */
package com.ibm.rcl.reporting.chargeback.groupmanagement;

import java.io.Serializable;
import java.util.List;

public class LDAPGroup extends ChargebackGroup implements Serializable{
	private static final long serialVersionUID = 1L;

	private String mappedUserAttribute;

	private String groupBaseDN;
	
	private String userAttributeFilter;
	
	/**
	 * Loaded with getInt from input_attribute_filter_type, so a SQL NULL arrives as 0.
	 */
	private int inputAttributeFilterType;
	
	/**
	 * Filled from the ldap_groups column split on '~'; createLDAPGroup always sets a list, empty
	 * when the column is empty.
	 */
	private List<String> ldapGroups;

	private String groupQuery;

	public String getMappedUserAttribute() {
		return mappedUserAttribute;
	}

	public void setMappedUserAttribute(String mappedUserAttribute) {
		this.mappedUserAttribute = mappedUserAttribute;
	}

	public String getGroupBaseDN() {
		return groupBaseDN;
	}

	public void setGroupBaseDN(String groupBaseDN) {
		this.groupBaseDN = groupBaseDN;
	}
	
	public String getUserAttributeFilter() {
		return userAttributeFilter;
	}

	public void setUserAttributeFilter(String attributeFilter) {
		this.userAttributeFilter = attributeFilter;
	}
	
	public int getInputAttributeFilterType() {
		return inputAttributeFilterType;
	}

	public void setInputAttributeFilterType(int inputAttributeFilterType) {
		this.inputAttributeFilterType = inputAttributeFilterType;
	}

	public List<String> getLdapGroups() {
		return ldapGroups;
	}

	public void setLdapGroups(List<String> ldapGroups) {
		this.ldapGroups = ldapGroups;
	}
	
	public String getGroupQuery() {
		return groupQuery;
	}

	public void setGroupQuery(String query) {
		this.groupQuery = query;
	}	

}
