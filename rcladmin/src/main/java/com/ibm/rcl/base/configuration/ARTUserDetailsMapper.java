/*
 * Maps an LDAP entry to the application's user object. The superclass builds an InetOrgPerson from
 * the directory context, user id and authorities, and that person is then stored in an injected
 * ARTUserDetails, which is returned.
 */
package com.ibm.rcl.base.configuration;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.ldap.userdetails.InetOrgPerson;
import org.springframework.security.ldap.userdetails.InetOrgPersonContextMapper;
import org.springframework.stereotype.Component;

@Component
public class ARTUserDetailsMapper extends InetOrgPersonContextMapper { 

	@Autowired
	private ARTUserDetails artUserDetails;

	@Override
	public UserDetails mapUserFromContext(DirContextOperations dirContextOperations,
			String userId, Collection<? extends GrantedAuthority> grantedUserAuthorityCollection) {

		InetOrgPerson originalUserPerson = (InetOrgPerson) super
				.mapUserFromContext(dirContextOperations, userId, grantedUserAuthorityCollection);
		// The same injected instance is filled and returned on every call; no new object is
		// created per login.
		artUserDetails.setUser(originalUserPerson);
		return artUserDetails;
	}
}
