/*
 * Sets whether the session's result view is expanded, based on the action parameter, and then
 * forwards to the details page.
 */
package com.ibm.etools.utc.servlet;

import com.ibm.etools.utc.view.ResultView;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResultsExpansionServlet extends UTCServlet {
		private static final long serialVersionUID = 1L;
		protected String[] getRequiredObjects(){
			return new String[] {"resultView"};
		}
		
		public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
			// redirect if session is not valid
	        if (isSessionInvalid(request, response))
	            return;
	
	        String action = request.getParameter("action");
	        ResultView resultView = getResultView(request);
	        // Only the exact, case-sensitive value open expands the view; any other value,
	        // including a missing parameter, collapses it, e.g. action=Open collapses.
	        if("open".equals(action)){
	        	resultView.setExpanded(true);
	        } else {
	        	resultView.setExpanded(false);
	        }
	        forward(request, response, "/secure/details.jsp");
	     }

}
