/*
 * Returns the saved list of managed servers by sending the text of ManagedLicenseServers.json,
 * under the RCLADMIN_HOME conf folder, unchanged as the JSON body. A missing file yields an empty
 * array "[]", and any other read failure yields the word "Failed" with a 500 status.
 */
package com.ibm.rcl.serverAdmin;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/serverAdmin/servlets/GetSavedServerDetails")
public class GetSavedServerDetails extends HttpServlet
{
	private static final long serialVersionUID = -1070293347484309543L;
	private static final Logger st_logger = LogManager.getLogger(GetSavedServerDetails.class);
	
	@RequestMapping(method = RequestMethod.GET)
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
		String jsonResponse = null;
		
		try
		{
			jsonResponse = new String(Files.readAllBytes(Paths.get(System.getProperty("RCLADMIN_HOME") + "/conf/rcladmin/ManagedLicenseServers.json")),"UTF-8");
			st_logger.trace(jsonResponse);
		}
		catch (NoSuchFileException fnfe)
		{
			// No servers saved yet
			jsonResponse = "[]";
		}
		catch (Exception ex)
		{
			st_logger.error(ex.getMessage(), ex);
			
			jsonResponse = "Failed";
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		finally
		{
			//Setting the content type as application/json and passing the saved server details as a response to the
			//requesting http call
			response.resetBuffer();
			response.setContentType("application/json");
			response.setCharacterEncoding("UTF-8");
			
			OutputStream objServletResponseStream = response.getOutputStream();
			objServletResponseStream.write(jsonResponse.getBytes("UTF-8"), 0, jsonResponse.getBytes("UTF-8").length);
			objServletResponseStream.close();
		}
    }
}
