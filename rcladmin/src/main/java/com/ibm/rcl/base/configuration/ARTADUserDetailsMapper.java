/*
 * Turns an LDAP directory entry into the application's Active Directory user details. Spring's
 * base mapper builds the standard user, which is then wrapped in an injected ARTADUserDetails bean
 * together with a display name read from the entry.
 */
package com.ibm.rcl.base.configuration;

import com.ibm.rcl.ldap.Utilities;

import java.util.Collection;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.ldap.userdetails.LdapUserDetailsImpl;
import org.springframework.security.ldap.userdetails.LdapUserDetailsMapper;
import org.springframework.stereotype.Component;

@Component
public class ARTADUserDetailsMapper extends LdapUserDetailsMapper 
{
    @Override
    public ARTADUserDetails mapUserFromContext(DirContextOperations dirContextOperations, String userId, Collection<? extends GrantedAuthority> grantedUserAuthorityCollection)
    {
		// The cast holds because the base LdapUserDetailsMapper builds an LdapUserDetailsImpl.
		LdapUserDetailsImpl originalUser = (LdapUserDetailsImpl) super.mapUserFromContext(dirContextOperations,userId,grantedUserAuthorityCollection);
		artADUserDetails.setUser(originalUser);
		
		String strARTLDAPUserAttributeMapping = environment.getProperty("LDAP.UserAttributeMapping");
		// The property spells each '=' of its key-value mapping as '!!!', and the real '=' is
		// restored before the string reaches Utilities.
		strARTLDAPUserAttributeMapping = strARTLDAPUserAttributeMapping.replaceAll("!!!","=");
		Map<String,String> mapUserAttributes=Utilities.getUserAttributeMappings(strARTLDAPUserAttributeMapping);
		// The map's 'name' entry gives the LDAP attribute whose value becomes the full name. If
		// the entry is absent, a null attribute id is looked up.
		String userDisplayName=dirContextOperations.getStringAttribute(mapUserAttributes.get("name"));
		artADUserDetails.setFullName(userDisplayName);
		return artADUserDetails;
    }
    
    @Autowired
    private ARTADUserDetails artADUserDetails;

    @Resource
    Environment environment;
}
