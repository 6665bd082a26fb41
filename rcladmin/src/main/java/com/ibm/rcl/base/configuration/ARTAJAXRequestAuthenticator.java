/*
 * Entry point that Spring Security calls when an unauthenticated request reaches a protected
 * resource. It logs the request URI and answers 401 only when the request's session id is missing
 * or no longer valid.
 */
package com.ibm.rcl.base.configuration;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.stereotype.Component;

@Component
public class ARTAJAXRequestAuthenticator implements AuthenticationEntryPoint {

    public void commence(
            HttpServletRequest request,
            HttpServletResponse response,
            AuthenticationException authException
    ) throws IOException, ServletException {
        st_logger.trace("Entering the method");
        String strDebugMessage="The current request URI is ===.";
        // The '===' placeholder is swapped for the request URI, for example "/Main" gives "The
        // current request URI is /Main.".
        strDebugMessage=strDebugMessage.replace("===", request.getRequestURI());
        st_logger.debug(strDebugMessage);

            // When the session id is still valid, the method returns without writing anything to
            // the response.
            if(!request.isRequestedSessionIdValid()) {
                st_logger.debug("No valid session exists.");
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            }
            
		st_logger.trace("Leaving the method");
    }

    private static final Logger st_logger=LogManager.getLogger(ARTAJAXRequestAuthenticator.class);
}
