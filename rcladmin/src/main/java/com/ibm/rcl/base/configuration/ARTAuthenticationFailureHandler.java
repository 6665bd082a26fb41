/*
 * Handles a failed login. It expires every cookie the browser sent, invalidates the server
 * session, and then redirects to a logout page, choosing a separate page when the failure is a
 * bad-credentials error.
 */
package com.ibm.rcl.base.configuration;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.DefaultRedirectStrategy;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationFailureHandler;
import org.springframework.stereotype.Component;

@Component
public class ARTAuthenticationFailureHandler extends SimpleUrlAuthenticationFailureHandler 
{
	
	@Override
	public void onAuthenticationFailure(HttpServletRequest request, HttpServletResponse response,
			AuthenticationException exception) throws IOException, ServletException 
	{
		st_logger.trace("Entering the method");
		Cookie[] cookies = request.getCookies();
		// getCookies() returns null when the request carries no cookies.
		if(cookies != null)
		{
			// Each cookie is sent back with a null value and a max age of 0, which asks the
			// browser to delete it.
			for(Cookie cookie : cookies)
			{
				cookie.setValue(null);
				cookie.setMaxAge(0);
				response.addCookie(cookie);
			}
		}
		
		st_logger.debug("All the cookies associated with the current session have been cleared.");
		
		// getSession() creates a session when none exists, so invalidate always has a session to
		// act on.
		request.getSession().invalidate();
		
		st_logger.debug("The Application Session has been successfully invalidated.");
		
		 // This is true when the exception's runtime class is BadCredentialsException or one of
		 // its supertypes. A subclass of BadCredentialsException therefore takes the plain /logout
		 // path.
		 if(exception.getClass().isAssignableFrom(BadCredentialsException.class))
		 {
			new DefaultRedirectStrategy().sendRedirect(request, response, "/logout/invalidCredentials");
		 }
		 else
		 {
			new DefaultRedirectStrategy().sendRedirect(request, response, "/logout");
		 }
		st_logger.trace("Leaving the method");
	}
	
	private static final Logger st_logger=LogManager.getLogger(ARTAuthenticationFailureHandler.class);

}
