package com.ibm.rcl.base.configuration;

import org.springframework.security.ldap.userdetails.InetOrgPerson;
import org.springframework.stereotype.Component;

/**
 * The logged-in user of an LDAP directory (the embedded one or a configured
 * one), as ARTUserDetailsMapper hands it to the success handler.
 */
@Component
public class ARTUserDetails extends ARTLdapUserDetails<InetOrgPerson> {

	private static final long serialVersionUID = 1L;

	/** The display name of the user, or the common name where none is set. */
	public String getFullName() {
		if (user.getDisplayName() != null) {
			return user.getDisplayName();
		}
		String[] cn = user.getCn();
		return (cn != null && cn.length > 0) ? cn[0] : user.getUsername();
	}
}
