/*
 * Authenticates username-password tokens by taking the principal already held in the current
 * security context. It reissues that principal as a new authenticated token carrying that user's
 * authorities, and it reports any failure as bad credentials.
 */
package com.ibm.rcl.base.configuration;

import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

@Component
public class ARTAuthenticationProvider implements AuthenticationProvider
{

    @Override
	public Authentication authenticate(Authentication authentication) throws AuthenticationException 
	{
		st_logger.trace("Entering the method");
		String name = authentication.getName();
		st_logger.trace(name);
		String password = authentication.getCredentials().toString();
		ARTUserDetails loggedInUser=null;
		try
		{
		    	// If the context holds no authentication, the call throws a NullPointerException.
		    	// If the principal is not an ARTUserDetails, it throws a ClassCastException. Both
		    	// are caught below and become BadCredentialsException.
		    	loggedInUser= (ARTUserDetails) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
		    	// The credentials are null, so the new token carries no password. The
		    	// three-argument constructor marks the token as authenticated.
		    	UsernamePasswordAuthenticationToken newAuthentication=new UsernamePasswordAuthenticationToken(loggedInUser,null,loggedInUser.getAuthorities());
				return newAuthentication;
		}
		catch(Exception e)
		{
			st_logger.debug(e);
			throw new BadCredentialsException("Bad credentials");
		}
			
	}
	
	@Override
	public boolean supports(Class<?> authentication) 
	{
		// This is an exact class match, so subclasses of UsernamePasswordAuthenticationToken are
		// not handled by this provider.
		return authentication.equals(UsernamePasswordAuthenticationToken.class);
	}
	
	private static final Logger st_logger=LogManager.getLogger(ARTAuthenticationProvider.class);

}
