/*
 * Selects an object in the session's parameter view using the numeric index parameter, stores the
 * view back in the session and forwards to the details page. Parsing or selection errors are only
 * logged.
 */
package com.ibm.etools.utc.servlet;

import com.ibm.etools.utc.view.ParameterView;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SelectJNDIObjectServlet extends UTCServlet {
	private static final long serialVersionUID = 1L;
	protected String[] getRequiredObjects(){
		return new String[] {"parameterView"};
		}
	
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		// redirect if session is not valid
        if (isSessionInvalid(request, response))
            return;
        
        ParameterView parameterView = getParameterView(request);
        try
        {
            // A missing or non-numeric index throws here, so neither the selection nor the session
            // write happens, but the details page is still shown.
            int objectIndex = Integer.parseInt(request.getParameter("index"));

            parameterView.selectObject(objectIndex);
            // we changed the parameter view, so make sure we retain this change
            request.getSession().setAttribute("parameterView", parameterView);
        }
        catch (Exception e)
        {
            logError(e);
        }

        forward(request, response, "/secure/details.jsp");
     }
  }
