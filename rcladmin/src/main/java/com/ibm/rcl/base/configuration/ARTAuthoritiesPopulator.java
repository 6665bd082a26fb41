/*
 * Supplies the authorities for an authenticated LDAP user. It ignores the directory entry and the
 * user name.
 */
package com.ibm.rcl.base.configuration;

import java.util.ArrayList;
import java.util.List;

import org.springframework.ldap.core.DirContextOperations;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.ldap.userdetails.LdapAuthoritiesPopulator;
import org.springframework.stereotype.Component;

@Component
// Sets the authorities of authenticated LDAP users; every user is given ROLE_ADMIN.
public class ARTAuthoritiesPopulator implements LdapAuthoritiesPopulator {

	@Override
	public List<GrantedAuthority> getGrantedAuthorities(DirContextOperations aUserData, String aUsername) {
		
		// A new list is built on each call, so changes a caller makes to one user's list do not
		// reach another user's list.
		List<GrantedAuthority> userPermission = new ArrayList<>();
		
		userPermission.add(new SimpleGrantedAuthority("ROLE_ADMIN"));
		
		return userPermission;
	}

}
