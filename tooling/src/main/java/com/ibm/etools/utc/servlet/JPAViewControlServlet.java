/*
 * Redraws the JPA part of the details page. It gets the session's JPA view, switches its display
 * mode when a display parameter is present, refreshes its cache and forwards to the details page.
 */
package com.ibm.etools.utc.servlet;

import com.ibm.etools.utc.UTC;
import com.ibm.etools.utc.view.JPAView;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JPAViewControlServlet extends UTCServlet{
	private static final long serialVersionUID = 1L;
	protected String[] getRequiredObjects(){
		return new String[] {};
	}
	
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		// redirect if session is not valid
        if (isSessionInvalid(request, response))
            return;
        
        String display = request.getParameter("display");
        
        UTC.log("Refreshing JPA view");
        JPAView jpaView = getJPAView(request);
//      manage the switching of the JPA display
        if(display!=null){
        	UTC.log("switching JPA View");
        	// Only the presence of display is tested, never its value, so a request with display
        	// and an empty value still switches the display.
        	jpaView.switchDisplay();
      }
        jpaView.refreshCache();
        forward(request, response, "/secure/details.jsp");
     }

}
