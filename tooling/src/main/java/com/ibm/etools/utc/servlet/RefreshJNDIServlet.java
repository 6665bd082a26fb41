/*
 * Resets the session's JNDI view and forwards to the details page; a request whose session is
 * invalid returns before the view is touched.
 */
package com.ibm.etools.utc.servlet;

import com.ibm.etools.utc.UTC;
import com.ibm.etools.utc.view.JNDIView;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RefreshJNDIServlet extends UTCServlet{
		private static final long serialVersionUID = 1L;
		protected String[] getRequiredObjects(){
			return new String[] {};
		}
		
		public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
			// redirect if session is not valid
	        if (isSessionInvalid(request, response))
	            return;

	        UTC.log("Refreshing JNDI view");
	        JNDIView jndiView = getJNDIView(request);
	        // The reset comes before the forward, so details.jsp renders the view in its reset
	        // state.
	        jndiView.reset();
	        forward(request, response, "/secure/details.jsp");
	     }
}
