/*
 * Handles GET requests for live server statistics by asking the injected utility for one combined
 * JSON object and writing it as a UTF-8 JSON body with status 200. A null result gives status 400
 * with no body, and any exception is logged and gives status 500 if the response is not yet
 * committed.
 */
package com.ibm.rcl.reporting.live;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.wink.json4j.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping(value = "/reporting/servlets/GetLiveServerStatistics")
public class GetLiveServerStatistics extends HttpServlet {

	private static final long serialVersionUID = -6717492613877258960L;
	private static final Logger st_logger = LogManager.getLogger(GetLiveServerStatistics.class);

	/**
	 * Spring injects this utility, which queries every configured license server on its own thread
	 * and merges the replies.
	 */
	@Autowired
	private LiveLicenseUsageDetailsUtility liveReportServiceUtility;

	/**
	 * This method is used to get live statistics of all the servers.
	 * 
	 * @param request
	 *            , HttpServletRequest
	 * @param response
	 *            , HttpServletResponse
	 */
	@RequestMapping(method = RequestMethod.GET)
	public void doGet(HttpServletRequest request, HttpServletResponse response) {
		ServletOutputStream out = null;
		try {
			st_logger.trace("Entering the method: GetLiveLicenseUsageDetails doGet");

			JSONObject jsonResponse = new JSONObject();
			// Null comes back when the managed server list cannot be read or holds no servers, and
			// that leads to the 400 branch below.
			jsonResponse = this.liveReportServiceUtility.findAllServersAndGetLiveUsageDetails();

			st_logger.trace("Final JSON response of license usage details: " + jsonResponse);

			if (jsonResponse != null) {
				response.setHeader("Content-type", "application/json; charset=UTF-8");

				OutputStream osResponse = response.getOutputStream();
				osResponse.write(jsonResponse.toString().getBytes("UTF-8"), 0,
						jsonResponse.toString().getBytes("UTF-8").length);
				response.setStatus(HttpServletResponse.SC_OK);
				osResponse.flush();
				osResponse.close();
			}

			// Set the status to SC_BAD_REQUEST(400) if the data is null.
			else {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			}
		} catch (Exception other) {
			st_logger.error("An unknown error has occurred.");
			st_logger.error(other.getMessage(), other);
			// Once the body has been flushed, the status can no longer change, so it is set only
			// while the response is uncommitted.
			if (!response.isCommitted()) {
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
