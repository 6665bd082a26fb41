package com.ibm.rcl.base.configuration;

import java.util.Collection;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.ldap.userdetails.InetOrgPerson;
import org.springframework.stereotype.Component;

/**
 * The logged-in user of an LDAP directory (the embedded one or a configured
 * one), as ARTUserDetailsMapper hands it to the success handler.
 */
@Component
public class ARTUserDetails implements UserDetails {

	private static final long serialVersionUID = 1L;

	private InetOrgPerson user;

	public void setUser(InetOrgPerson user) {
		this.user = user;
	}

	/** The display name of the user, or the common name where none is set. */
	public String getFullName() {
		if (user.getDisplayName() != null) {
			return user.getDisplayName();
		}
		String[] cn = user.getCn();
		return (cn != null && cn.length > 0) ? cn[0] : user.getUsername();
	}

	@Override
	public Collection<? extends GrantedAuthority> getAuthorities() {
		return user.getAuthorities();
	}

	@Override
	public String getPassword() {
		return user.getPassword();
	}

	@Override
	public String getUsername() {
		return user.getUsername();
	}

	@Override
	public boolean isAccountNonExpired() {
		return user.isAccountNonExpired();
	}

	@Override
	public boolean isAccountNonLocked() {
		return user.isAccountNonLocked();
	}

	@Override
	public boolean isCredentialsNonExpired() {
		return user.isCredentialsNonExpired();
	}

	@Override
	public boolean isEnabled() {
		return user.isEnabled();
	}
}
