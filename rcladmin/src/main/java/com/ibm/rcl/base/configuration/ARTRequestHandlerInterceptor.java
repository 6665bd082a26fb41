package com.ibm.rcl.base.configuration;

import com.ibm.rcl.setup.SetupAdministrator;
import com.ibm.rcl.utilities.ARTUtilities;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * This class checks the incoming request and stops it when the database is unreachable or the Db2 schema needs to be updated.
 *
 */

public class ARTRequestHandlerInterceptor extends HandlerInterceptorAdapter {
	private static final Logger st_logger = LogManager.getLogger(ARTRequestHandlerInterceptor.class);
	@Override
	/**
	 * This method answers with status 602 the first time the database is found unreachable or a Db2 schema update is required
	 */
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		if(st_logger.isTraceEnabled()){
			String strMessage = "The current request URI is ===.";
			strMessage= strMessage.replace("===", request.getServletPath());
			st_logger.trace(strMessage);
		}

		String strRequestURI = request.getServletPath();
		
		// Assumption made is that every URI used to obtain data for Reporting or Server Status has "reporting/servlets" in its route.
		if(0 == strRequestURI.indexOf("/reporting/servlets") || strRequestURI.equals("/serverAdmin/servlets/getLastCollectedLogIndexForServers") || strRequestURI.equals("/serverAdmin/servlets/LicenseServerOperation") || strRequestURI.equals("/serverAdmin/servlets/LicenseServersManagement") ) {
			
			if (null == request.getSession().getAttribute("DATABASE_UNREACHABLE")
							&& !ARTUtilities.isConfiguredDatabaseReachable()) {
				request.getSession().setAttribute("DATABASE_UNREACHABLE", "1");
				response.setStatus(602);
				return false;
			} else if(ARTUtilities.isConfiguredDatabaseReachable()) {
				request.getSession().removeAttribute("DATABASE_UNREACHABLE");
			}
		}
		
		if(SetupAdministrator.checkSetupStatus())
		{
			
			if (null == request.getSession().getAttribute("UPDATE_Db2_SCHEMA")
							&& SetupAdministrator.isDb2SchemaUpdationRequired()) {
				request.getSession().setAttribute("UPDATE_Db2_SCHEMA", "1");
				response.setStatus(602);
				return false;
			} else if(!SetupAdministrator.isDb2SchemaUpdationRequired()) {
				request.getSession().removeAttribute("UPDATE_Db2_SCHEMA");
			}
		}
		
		return true;
	}

}
