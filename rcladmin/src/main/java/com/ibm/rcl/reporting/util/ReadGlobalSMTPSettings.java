/*
 * Reads the SMTP settings from RCLServerAdminConfiguration.properties in the conf/rcladmin folder
 * under the RCLADMIN_HOME system property. It returns them to a GET request as one plain-text
 * string of &-separated key=value pairs. The file is loaded with Commons Configuration, and the
 * FQDN key decides whether anything is sent at all. Each further key that is present is appended
 * in a fixed order. Any failure is logged and answered with status 500.
 */
package com.ibm.rcl.reporting.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.annotation.Resource;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Servlet implementation class for Servlet: ReadGlobalSMTPSettings
 */
@Controller
@RequestMapping(value = "/reporting/servlets/ReadGlobalSMTPSettings")
public class ReadGlobalSMTPSettings extends HttpServlet
{
	@Autowired
	@Resource
	private Environment			environment;
	private static final long	serialVersionUID	= 1L;

	/**
	 * Default constructor.
	 */
	public ReadGlobalSMTPSettings()
	{
	}

	/**
	 * See {@link HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)}
	 */
	@RequestMapping(method = RequestMethod.GET)
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{

		// Declared outside the try so that the finally block can close the file stream on every
		// path.
		InputStream isProperties = null;
		try
		{
			st_logger.trace("Entering the method");

			// The directories where all the configurations will be stored
			String strPathToARTConfigurationFile = System.getProperty("RCLADMIN_HOME") + File.separator + "conf" + File.separator + "rcladmin" + File.separator + "RCLServerAdminConfiguration.properties";
			st_logger.debug("The absolute path to the ART configuration file is as follows.");
			st_logger.debug(strPathToARTConfigurationFile);

			PropertiesConfiguration propConfiguration = new PropertiesConfiguration();
			// With '=' as the list delimiter, PropertiesConfiguration splits a value that itself
			// contains '=' into a list. getProperty then returns that list instead of a single
			// string.
			propConfiguration.setListDelimiter('=');
			isProperties = new FileInputStream(strPathToARTConfigurationFile);
			propConfiguration.load(isProperties);

			// Without an FQDN the settings count as not configured. The method returns before
			// writing anything, so the client gets an empty body with the default status.
			if (null == propConfiguration.getProperty("FQDN"))
			{
				st_logger.debug("The SMTP server connection settings have not been configured yet.");
				st_logger.trace("Leaving the method");
				return;
			}
			// Missing keys are skipped and only FQDN has no leading '&'. For example, if only
			// FQDN, Port and IsTLSRequired are set, the body is
			// FQDN=host1&Port=25&IsTLSRequired=true.
			StringBuilder sbResponse = new StringBuilder();
			if (null != propConfiguration.getProperty("FQDN"))
				sbResponse.append("FQDN=" + propConfiguration.getProperty("FQDN"));
			if (null != propConfiguration.getProperty("Port"))
				sbResponse.append("&Port=" + propConfiguration.getProperty("Port"));
			if (null != propConfiguration.getProperty("UserName"))
				sbResponse.append("&UserName=" + propConfiguration.getProperty("UserName"));
			if (null != propConfiguration.getProperty("IsTLSRequired"))
				sbResponse.append("&IsTLSRequired=" + propConfiguration.getProperty("IsTLSRequired"));
			if (null != propConfiguration.getProperty("SendersName"))
				sbResponse.append("&SendersName=" + propConfiguration.getProperty("SendersName"));
			if (null != propConfiguration.getProperty("SendersMail"))
				sbResponse.append("&SendersMail=" + propConfiguration.getProperty("SendersMail"));
			if (null != propConfiguration.getProperty("AttachmentSizeLimit"))
				sbResponse.append("&AttachmentSizeLimit=" + propConfiguration.getProperty("AttachmentSizeLimit"));
			// reset clears any headers or buffered output before the content type and encoding are
			// set.
			response.reset();
			response.setContentType("text/plain");
			response.setCharacterEncoding("UTF-8");
			OutputStream objServletResponseStream = response.getOutputStream();
			// The string is encoded to UTF-8 twice, once for the bytes and once for their length,
			// and both arrays have the same length.
			objServletResponseStream.write(sbResponse.toString().getBytes("UTF-8"), 0, sbResponse.toString().getBytes("UTF-8").length);
			st_logger.debug("The following response is ready to be sent back to the client :- ");
			objServletResponseStream.close();
		}
		catch (Exception e)
		{
			st_logger.error("An unknown error has occurred.");
			st_logger.error(e.getMessage(), e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		finally
		{
			// Closing here covers the normal path, the exception path and the early return when
			// FQDN is absent.
			if (null != isProperties)
				isProperties.close();
		}
		st_logger.trace("Leaving the method");
	}

	/**
	 * The logger for the class. {@link org.apache.logging.log4j.LogManager#getLogger(java.lang.Class)} is used to get the logger
	 */
	private static final org.apache.logging.log4j.Logger	st_logger	= org.apache.logging.log4j.LogManager.getLogger(ReadGlobalSMTPSettings.class);
}
