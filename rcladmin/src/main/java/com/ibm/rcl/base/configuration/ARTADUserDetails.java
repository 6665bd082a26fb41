package com.ibm.rcl.base.configuration;

import org.springframework.security.ldap.userdetails.LdapUserDetailsImpl;
import org.springframework.stereotype.Component;

/**
 * The logged-in user of an Active Directory, with the full name that
 * ARTADUserDetailsMapper reads from the mapped name attribute.
 */
@Component
public class ARTADUserDetails extends ARTLdapUserDetails<LdapUserDetailsImpl> {

	private static final long serialVersionUID = 1L;

	private String fullName;

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
}
