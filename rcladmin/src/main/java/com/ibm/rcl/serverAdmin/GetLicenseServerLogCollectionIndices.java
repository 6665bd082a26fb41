/*
 * Answers the browser's periodic refresh of all servers, whether it is sent as GET or POST. First
 * it sets the session's inactivity limit to the seconds that were left since the last access, and
 * invalidates the session with a 403 when none are left. Then it queries, for each license server,
 * the latest time_of_day among its per_user_fact rows. The results are written as a JSON array of
 * objects holding Server and LastRead.
 */
package com.ibm.rcl.serverAdmin;

import com.ibm.rcl.data.LicenseDataManager;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.ResultSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/serverAdmin/servlets/getLastCollectedLogIndexForServers")
public class GetLicenseServerLogCollectionIndices extends HttpServlet
{
	private static final long serialVersionUID = -2547007780544415519L;
	private static Logger logger = LogManager.getLogger(GetLicenseServerLogCollectionIndices.class.getName());
	
	@RequestMapping(method = RequestMethod.GET)
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		doPost(request, response);
	}
	
	@RequestMapping(method = RequestMethod.POST)
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException
	{
		try
		{
			logger.debug("Call from a browser as a AJAX call to refresh all the servers. Session timeout should be reset.");
			HttpSession session = request.getSession();
			if(null == session)
			{
				logger.debug("Session is null.");
				return;
			}
			
			int maxInactiveInterval = session.getMaxInactiveInterval();
			logger.debug("maxInactiveInterval " + maxInactiveInterval);
			
			long lastAccessTime = session.getLastAccessedTime();
			logger.debug("lastAccessTime " + lastAccessTime);
			
			// Since the last time the user did something and until this very moment, how much time is left out of the session life span
			// Convert milliseconds to seconds
			int currentInactiveTime = (int) (System.currentTimeMillis() - lastAccessTime) / 1000;
			int newTimeoutDuration = maxInactiveInterval - currentInactiveTime;
			logger.debug("newTimeoutDuration " + newTimeoutDuration);
			
			// If the active session timed out
			if(0 >= newTimeoutDuration)
			{
				// Invalidating the session
				session.invalidate();
				logger.debug("Session is invalidated");
				// Not writing anything to the response
				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
			else
			{
				// If the variables below have the same values, there's no need to reset maxInactiveInterval
				if(newTimeoutDuration == maxInactiveInterval)
				{
					logger.debug("maxinactive time is same as the diff. No need to set it again. "
							+ newTimeoutDuration);
				}
				else
				{
					// Resets the idle time timeout
					logger.debug("resetting the maxinactive time " + newTimeoutDuration);
					session.setMaxInactiveInterval(newTimeoutDuration);
				}
			}

			// Inner joins from per_user_fact through served_license to license_server list only
			// servers that have usage rows. The latest time is formatted as YYYY-MM-DD, a literal
			// T, HH24:MI:SS and a trailing Z.
			String query = "select ls.hostname_portnumber , Concat(Concat(Concat(Varchar_format(max(time_of_day), 'YYYY-MM-DD'), 'T'), " +
					"Varchar_format(max(time_of_day), 'HH24:MI:SS')), 'Z') AS time_of_day " +
					"from per_user_fact as auf " + 
					"inner join served_license as sl on sl.served_license_id=auf.served_license_id " +
					" inner join license_server as ls on ls.hostname_portnumber=sl.hostname_portnumber " +
					"group by ls.hostname_portnumber";
			
			ResultSet rs = LicenseDataManager.getANewInstance().executeQuery(query, false);
			
			JSONArray responseArray = new JSONArray();
			boolean bAdded = false;
			if(null != rs)
			{
				while(rs.next())
				{
					JSONObject jso = new JSONObject();
					
					String ServerNameHost = rs.getString(1);
					String ts = rs.getString(2);
					jso.put("Server", ServerNameHost);
					jso.put("LastRead", ts);

					responseArray.add(jso);
					bAdded = true;
				}
			}
			
			logger.debug("Response on getLastCollectedLogIndexForServers : " + responseArray.toString());

			response.setContentType("application/json");
			OutputStream osResponse = response.getOutputStream();
			// Both branches write the same array, so an empty result is sent as "[]".
			if (bAdded)
			{
				osResponse.write(responseArray.toString().getBytes("UTF-8"), 0,
						responseArray.toString().getBytes("UTF-8").length);
			}
			else
			{
				osResponse.write(responseArray.toString().getBytes("UTF-8"), 0,
						responseArray.toString().getBytes("UTF-8").length);
			}
			osResponse.flush();
			osResponse.close();
		}
		catch (Exception ex)
		{
			// Errors are logged and reported to the client as a server error status.
			logger.error("RCL_ADMIN_ERROR", ex);
			// Only the status is set here; the client gets no body.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		
	}

}
