/*
 * Ends a logout by removing the "loginFailed" attribute and invalidating the HTTP session, but
 * only when an authentication with details is present. It then sets status 200 and redirects to
 * "/login" in either case, logging and rethrowing any failure.
 */
package com.ibm.rcl.base.configuration;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.DefaultRedirectStrategy;
import org.springframework.security.web.authentication.logout.LogoutSuccessHandler;
import org.springframework.stereotype.Component;

@Component
public class ARTLogoutSuccessHandler implements LogoutSuccessHandler {

	private static final Logger st_logger = LogManager.getLogger(ARTAuthenticationSuccessHandler.class);

	
	/**
	 * This method gets called when logout is initiated successfully
	 */
	@Override
	public void onLogoutSuccess(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse,
					Authentication authentication) throws IOException {
		st_logger.trace("Entering the method");
		try{
			// Invalidate the session and reset the success/failure messages
			if (authentication != null && authentication.getDetails() != null){
				// Must run before invalidate(), because a session throws IllegalStateException
				// when an invalidated session is used; getSession() here creates a session if none
				// exists.
				httpServletRequest.getSession().removeAttribute("loginFailed");
				httpServletRequest.getSession().invalidate();
				st_logger.trace("The Application Session has been successfully invalidated.");
			} else {
				st_logger.trace("No valid session exists.");
			}
			
			//The Response Status Is Set Here
			httpServletResponse.setStatus(HttpServletResponse.SC_OK);
			//Redirection Is Done Here
			new DefaultRedirectStrategy().sendRedirect(httpServletRequest, httpServletResponse, "/login");
		} catch (IOException ioe){
			st_logger.error("An IO error has occurred.");
			st_logger.error(ioe.getMessage());
			// Rethrown so the caller still sees the failure; only the message is logged, not the
			// stack trace.
			throw ioe;
		} catch (Exception e) {
			st_logger.error("An unknown error has occurred.");
			st_logger.error(e.getMessage());
			throw e;
		}
		// Reached only when neither catch block ran.
		st_logger.trace("Leaving the method");
	}
	
}
