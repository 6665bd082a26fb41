package com.ibm.rcl.base.configuration;

import java.util.Collection;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.mapping.GrantedAuthoritiesMapper;
import org.springframework.security.core.authority.mapping.SimpleAuthorityMapper;
import org.springframework.stereotype.Component;

/**
 * Maps the groups of a user of the embedded LDAP server to the authorities the
 * security configuration checks: "ROLE_" and the group name in upper case
 * (RCLAdmin gives ROLE_RCLADMIN).
 */
@Component
public class ARTGrantedAuthoritiesMapper implements GrantedAuthoritiesMapper {

	private final SimpleAuthorityMapper simpleAuthorityMapper = new SimpleAuthorityMapper();

	public ARTGrantedAuthoritiesMapper() {
		simpleAuthorityMapper.setConvertToUpperCase(true);
	}

	@Override
	public Collection<? extends GrantedAuthority> mapAuthorities(Collection<? extends GrantedAuthority> authorities) {
		return simpleAuthorityMapper.mapAuthorities(authorities);
	}
}
