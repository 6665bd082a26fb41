package com.ibm.rcl.base.configuration;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * ARTCSRFRequestHandler This class checks the requests that are coming to the
 * server and rejects those whose referer does not match the requested host.
 * 
 */

public class ARTCSRFRequestHandler extends HandlerInterceptorAdapter
{

	private static final Logger st_logger = LogManager.getLogger(ARTCSRFRequestHandler.class);

	@Override
	/**
	 * This method checks the referer of the incoming request and answers with
	 * status 403 when a CSRF attack is suspected
	 */
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception
	{
		st_logger.trace("security check : CSRF");

		st_logger.trace("reqHostPort : " + request.getRequestURL().toString());
		st_logger.trace("refererHostPort : " + request.getHeader("Referer"));
		st_logger.trace("Request Method is :- " + request.getMethod() + ".");

		// we need only Pages(such as /login or /sessionExpired) to set the
		// source as self, and allow the referer to be null also
		String strRequestPath = request.getServletPath()
						+ (request.getPathInfo() != null ? request.getPathInfo() : "");
		if (((-1 != strRequestPath.indexOf("/login")) || (-1 != strRequestPath
						.indexOf("/sessionExpired"))))
		{
			st_logger.trace("referer header is null , but let's proceed as it is a first login or Main request");
		}
		else
		{
			if (request.getHeader("Referer") == null)
			{
				if (request.getMethod().equals("GET")
								&& ((request.getHeader("Referer") == null)
												|| request.getHeader("Referer").equals("null") || (request
													.getHeader("Referer").isEmpty())))
				{
					st_logger.trace("Referer header is NULL, assuming the browser acted on a Page Refresh request.");
					return true;
				}
				else
				{
					st_logger.trace("referer header is null : forbidden");
					st_logger.trace("CSRF http attack detected.");
					response.setStatus(403);
					return false;
				}
			}
			else
			{
				// compare host and port of source and target. Formula: host + ":" + port
				String reqHostPort = getHostPortFromURL(request
								.getRequestURL().toString());
				String refererHostPort = getHostPortFromURL(request.getHeader("Referer"));
				if (!reqHostPort.equalsIgnoreCase(refererHostPort))
				{
					st_logger.trace("CSRF http attack detected.");
					response.setStatus(403);
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * This method extracts the host portion from the URL
	 * 
	 * @param url
	 *            The URL from which the host has to extracted
	 * @return portion of the URL that is the host
	 */
	private String getHostPortFromURL(String url)
	{
		// get the host from the URI
		st_logger.trace("Computing host:port from " + url);
		String hostPort = null;
		try
		{
			URI uri = new URI(url);
			String host = uri.getHost();
			if (host != null)
			{
				int port = uri.getPort();
				if (port == -1)
				{
					port = uri.toURL().getDefaultPort();
				}
				hostPort = host + ":" + port;
			}
			else
			{
				st_logger.trace("Unable to compute HTTP host:port from url=" + url);
			}
		}
		catch (Exception e)
		{
			st_logger.error("Error while computing host:port from url=" + url, e);
		}
		st_logger.trace("Found HTTP host:port=" + hostPort);
		return hostPort;
	}

}
