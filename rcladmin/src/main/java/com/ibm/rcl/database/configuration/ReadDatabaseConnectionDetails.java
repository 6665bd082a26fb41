/*
 * Answers a GET with a JSON object holding the database URL and user name from
 * RCLServerAdminConfiguration.properties, plus the stored database password. Each value is
 * URL-encoded as UTF-8 before it goes into the object. A key whose property is missing is left
 * out, while the password is added unconditionally. Failures are logged and answered with status
 * 500 unless the response is already committed.
 */
package com.ibm.rcl.database.configuration;

import com.ibm.rcl.utilities.ARTUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.wink.json4j.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * The servlet which reads the database connection details from the RCLServerAdminConfiguration
 * properties file, together with the stored database password.
 *
 */
@Controller
@RequestMapping("/database/servlets/ReadDatabaseConnectionDetails")
public class ReadDatabaseConnectionDetails extends HttpServlet {

  private static final long serialVersionUID = 1L;

  /**
   * Handles the HTTP GET method.
   * 
   * @param request the HTTP servlet request
   * @param response the HTTP servlet response
   * @throws ServletException in case of servlet issues
   * @throws IOException in case of issues in reading from and writing to the streams
   */
  @RequestMapping(method = {RequestMethod.GET})
  protected void doGet(
      HttpServletRequest request,
      HttpServletResponse response) throws ServletException, IOException {
    InputStream isProperties = null;
    
    try {
      st_logger.trace("Entering the method");

      // If RCLADMIN_HOME is unset, string concatenation gives a path starting with "null". Opening
      // it then throws FileNotFoundException, which the IOException handler answers with status
      // 500.
      String strPathToARTConfigurationFile = System.getProperty("RCLADMIN_HOME") + File.separator + "conf" + File.separator + "rcladmin" + File.separator +
      "RCLServerAdminConfiguration.properties";
      st_logger.debug("The absolute path to the ART configuration file is as follows.");
      st_logger.debug(strPathToARTConfigurationFile);

      PropertiesConfiguration propConfiguration = new PropertiesConfiguration();
      // Set before load, so the '=' delimiter applies while the file is parsed.
      propConfiguration.setListDelimiter('=');
      isProperties = new FileInputStream(strPathToARTConfigurationFile);
      
      propConfiguration.load(isProperties);

          JSONObject jsonobjectResponse = new JSONObject();
          if (null != propConfiguration.getProperty("Database.URL")) {
            // URLEncoder turns spaces into '+' and percent-escapes reserved characters, so the
            // client has to URL-decode each value.
            jsonobjectResponse.put("Database.URL", URLEncoder.encode((String)propConfiguration.getProperty("Database.URL"), "UTF-8"));
          }
          if (null != propConfiguration.getProperty("Database.UserName")) {
            jsonobjectResponse.put("Database.UserName", URLEncoder.encode((String)propConfiguration.getProperty("Database.UserName"), "UTF-8"));
          }
          jsonobjectResponse.put("Password", URLEncoder.encode(ARTUtilities.readPassword("Database"), "UTF-8"));

          String strResponse = jsonobjectResponse.toString();
          // Runs after encoding and serialization, so every "%21%21%21" in the JSON text reaches
          // the client as "=" instead.
          strResponse = strResponse.replaceAll("%21%21%21", "=");
          
          response.setHeader("Content-type", "text/json; charset=UTF-8");
          
          OutputStream objServletResponseStream = response.getOutputStream();
          objServletResponseStream.write(strResponse.getBytes("UTF-8"), 0, strResponse.getBytes("UTF-8").length);
          st_logger.debug("The constructed response has been sent to the client.");
          objServletResponseStream.close();
    } catch (IOException ioe) {
      st_logger.error("An IO error has occurred.");
      st_logger.error(ioe.getMessage(), ioe);
      // Skipped once output has been committed, because sendError would then throw
      // IllegalStateException.
      if (!response.isCommitted()) {
        response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      }
    } catch (Exception ex) {
      st_logger.error("An unknown error has occurred.");
      st_logger.error(ex.getMessage(), ex);
      if (!response.isCommitted()) {
        response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      }
    } finally {
      // Closes the properties stream on every path, including the error paths that left it open.
      if (null != isProperties) {
        isProperties.close();
      }
    }

    st_logger.trace("Leaving the method");
  }

  private static final Logger st_logger = LogManager.getLogger(ReadDatabaseConnectionDetails.class);
}
