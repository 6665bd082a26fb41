/*
 * Handles a POST that asks for a license chart. The metric name picks a numeric code (1, 4, 5 or
 * 7) and a Utilities object reads the request parameters. getReportData builds and runs one SQL
 * query for that code, has Utilities draw the chart image from the rows, and writes the report
 * parameters to a text file; doPost then answers with the image URL. Both methods are synchronized
 * and share the objUtilities field, so a call from doPost relies on the configuration doPost has
 * just loaded, while a scheduler call passes its own parameter map and builds a fresh Utilities.
 * The chart step's return code decides the reply: 1 gives a plain URL, 2 gives the URL followed by
 * "===", any other non-zero value gives "NONE", and 0 gives no body.
 */
package com.ibm.rcl.reporting.dataProviders;

import com.ibm.rcl.data.DatabaseStatementType;
import com.ibm.rcl.data.LicenseDataManager;
import com.ibm.rcl.data.LicenseDataManagerPool;
import com.ibm.rcl.reporting.util.Utilities;
import com.ibm.rcl.reporting.util.WriteReportParameters;
import com.sun.rowset.CachedRowSetImpl;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * This class is used to retrieve license table data with the given metric and
 * parameters. Chart image is generated here. The image path and measurement
 * details are returned.
 *
 */
@Controller
@RequestMapping("/reporting/servlets/GetChartBasedReportData")
public class GetChartBasedReportData extends HttpServlet {

    private static final long serialVersionUID = 1L;
    /**
     * Logger for this class
     */
    private static final Logger st_logger = LogManager.getLogger(GetChartBasedReportData.class);
    /**
     * Object to invoke utility methods
     *
     */
    private Utilities objUtilities = null;

    public GetChartBasedReportData() {
        super();
    }

    /**
     * Synchronized on the servlet instance, so requests run one at a time and one request cannot
     * replace objUtilities while another is still reading it.
     */
    @RequestMapping(method = RequestMethod.POST)
    public synchronized void doPost(HttpServletRequest request, HttpServletResponse response)
            throws IOException {

        try {
            st_logger.trace("Entering the method");

            if (null != request.getParameterMap()) {
                int returnValue = 0;

                // Only these four exact names are recognised; any other value leaves iMetric at 0,
                // and no query branch in getReportData matches 0.
                String strMetric = request.getParameter("Metric");
                int iMetric = 0;
                if (strMetric.equals("Available Licenses")) {
                    iMetric = 1;
                } else if (strMetric.equals("Peak Denial")) {
                    iMetric = 4;
                } else if (strMetric.equals("Peak Usage")) {
                    iMetric = 5;
                } else if (strMetric.equals("Token Distribution")) {
                    iMetric = 7;
                }

                st_logger.info("The metric for this report is :- " + strMetric);
                st_logger.trace("Reading the parameters coming with the request");

                objUtilities = new Utilities();
                // Must run before getReportData, which reads the server list, products, license
                // types, dates and report definition name from this object.
                objUtilities.readConfiguration(request.getParameterMap(), iMetric);

                // The user name selects the pooled database manager and is passed on to the chart
                // and parameter-file steps.
                String strUserName = request.getSession().getAttribute("Username").toString();
                st_logger.debug("The current logged-in user is :- " + strUserName);
                objUtilities.setContextPath(request.getContextPath());
                // Passing null parameters and false makes getReportData reuse the objUtilities
                // configured above instead of reading a map.
                returnValue = this.getReportData(iMetric, null, strUserName, false);

                if (0 != returnValue) {
                    String strPathToReportData = objUtilities.getContextPath() + "/reporting/images";
                    st_logger.trace("The absolute path to the report data directory is as follows.");
                    st_logger.trace(strPathToReportData);

                    if (1 == returnValue) {
                        // Example with context path "/rcl", metric "Peak Usage", iTimeInMS 1000
                        // and no report definition name: "/rcl/reporting/images/Peak
                        // Usage&1000.png".
                        if (null == objUtilities.strReportDefinitionName) {
                            strPathToReportData = strPathToReportData + "/" + strMetric + "&"
                                    + objUtilities.iTimeInMS + ".png";
                        } else {
                            // URLEncoder turns spaces into "+" and the replaceAll changes them to
                            // "%20", so a definition named "My Report" gives
                            // "/rcl/reporting/images/My%20Report_Peak Usage&1000.png".
                            strPathToReportData = strPathToReportData + "/"
                                    + URLEncoder.encode(objUtilities.strReportDefinitionName, "UTF-8").replaceAll("\\+", "%20")
                                    + "_" + strMetric + "&" + objUtilities.iTimeInMS + ".png";
                        }
                        // Appends the current time in milliseconds as a query string, so each
                        // reply carries a different URL even when the image file name repeats.
                        strPathToReportData = strPathToReportData + "?" + new Date().getTime();
                    } else if (2 == returnValue) {
                        if (null == objUtilities.strReportDefinitionName) {
                            strPathToReportData = strPathToReportData + "/" + strMetric + "&"
                                    + objUtilities.iTimeInMS + ".png";
                        } else {
                            strPathToReportData = strPathToReportData + "/"
                                    + URLEncoder.encode(objUtilities.strReportDefinitionName, "UTF-8").replaceAll("\\+", "%20")
                                    + "_" + strMetric + "&" + objUtilities.iTimeInMS + ".png";
                        }
                        strPathToReportData = strPathToReportData + "?" + new Date().getTime();

                        // Marks that the chart holds only part of the queried data, matching the
                        // CRALUR0017I message logged next.
                        strPathToReportData = strPathToReportData + "===";
                        st_logger.info("CRALUR0017I :- The chart cannot display all the data obtained from this report definition. Reduce the number of products, license types, duration or select a lower frequency.");
                    } else {
                        // A non-zero code other than 1 or 2 sends the text "NONE" instead of a
                        // path.
                        strPathToReportData = "NONE";
                    }

                    st_logger.debug("The absolute path to the image created for the chart of this report is as follows.");
                    st_logger.debug(strPathToReportData);

                    response.setHeader("Content-type", "text/text; charset=UTF-8");
                    OutputStream osResponse = response.getOutputStream();
                    osResponse.write(strPathToReportData.getBytes("UTF-8"), 0,
                            strPathToReportData.getBytes("UTF-8").length);
                    osResponse.flush();
                    osResponse.close();
                    st_logger.debug("Ready to send the response back to the client.");
                } else {
                    // There has been no response from the database
                    st_logger.info("There has been no response from the database.");
                    // With code 0 nothing is written to the response; only a message for the
                    // metric is logged.
                    if (1 == iMetric) {
                        st_logger.info("CRALUR0005I :- No license information is available for the selected products.");
                    } else if (4 == iMetric) {
                        st_logger.info("CRALUR0007I :- No license denials are available for the selected parameters.");
                    } else if (5 == iMetric) {
                        st_logger.info("CRALUR0006I :- No license usage information is available for the selected parameters.");
                    } else if (7 == iMetric) {
                        st_logger.info("CRALUR0008I :- No token usage information is available for the selected parameters.");
                    }
                }
            } else {
                st_logger.error("The request is invalid.");
            }
        } catch (Exception ex) {
            st_logger.error("An unknown error has occurred.");
            st_logger.error(ex.getMessage(), ex);
            // sendError throws IllegalStateException once the response is committed, for example
            // after the body was flushed above, so it is only attempted before that point.
            if (!response.isCommitted()) {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }

        st_logger.trace("Leaving the method");
    }

    /**
     * This method will provide all the license information used by this class
     *
     * @param iMetric Report metric type
     * @param st_mapPOSTRequestParameters List of all parameters about this
     * report
     * @param strUserName The user for whom the query is run
     * @param bIsCalledFromScheduler A boolean value specifying if this method
     * is called from the scheduler or not
     *
     * @return int Code that tracks whether the request was successfully
     * processed or not
     */
    public synchronized int getReportData(int iMetric, Map<String, String[]> st_mapPOSTRequestParameters,
            String strUserName, boolean bIsCalledFromScheduler) {
        // Stays 0 if anything below throws, which doPost treats the same as no data.
        int iReturnValue = 0;

        try {
            st_logger.trace("Entering the method");

            // A scheduler call has no HTTP request, so the configuration is read from the given
            // map; otherwise objUtilities must already have been set up by doPost.
            if (bIsCalledFromScheduler) {
                st_logger.trace("Reading the parameters coming with the request");
                objUtilities = new Utilities();
                objUtilities.readConfiguration(st_mapPOSTRequestParameters, iMetric);
            }

            String strQuery = null;

            // Metric 1 lists active licenses per server and product and has no date range.
            if (1 == iMetric) {
                strQuery = "select SL.hostname_portnumber, product, quantity as license_count from served_license SL inner join license L on SL.license_id = L.license_id inner join license_server LS on SL.hostname_portnumber = LS.hostname_portnumber where LS.hostname_portnumber in ("
                        + objUtilities.strRegularExpressionForLicenseServers + ") and product in ("
                        + objUtilities.strRegularExpressionForProducts + ") and token_count>-2 and isactive=1 order by SL.hostname_portnumber, product";
            } else if (4 == iMetric) {
                if (objUtilities.isbJazzRoleInformationNeeded()) {
                    // The server, product and license-type fragments from Utilities are placed
                    // into the SQL text as they are, the license-type fragment directly after the
                    // product list's closing parenthesis. Dates are parsed as 'YYYY-MM-DD
                    // HH24:MI:SS', with the start inclusive and the end exclusive. This branch
                    // keeps only rows that have a role name and adds role_name to the select and
                    // sort; the else branch keeps only rows whose role_name is the text 'null'.
                    strQuery = "select time_of_day, product, role_name, concurrent_peak_denial from all_user_fact as AUF inner join served_license as SL on AUF.served_license_id = SL.served_license_id inner join license as L on SL.license_id = L.license_id where SL.hostname_portnumber in ("
                            + objUtilities.strRegularExpressionForLicenseServers + ") and product in ("
                            + objUtilities.strRegularExpressionForProducts + ")"
                            + objUtilities.strRegularExpressionForLicenseTypes + " and time_of_day >= TIMESTAMP_FORMAT('"
                            + objUtilities.strStartDate + "', 'YYYY-MM-DD HH24:MI:SS') and time_of_day < TIMESTAMP_FORMAT('"
                            + objUtilities.strEndDate + "', 'YYYY-MM-DD HH24:MI:SS') and role_name!='null' and concurrent_peak_denial > 0 order by time_of_day, product, role_name";
                } else {
                    strQuery = "select time_of_day, product, concurrent_peak_denial from all_user_fact as AUF inner join served_license as SL on AUF.served_license_id = SL.served_license_id inner join license as L on SL.license_id = L.license_id where SL.hostname_portnumber in ("
                            + objUtilities.strRegularExpressionForLicenseServers + ") and product in ("
                            + objUtilities.strRegularExpressionForProducts + ")"
                            + objUtilities.strRegularExpressionForLicenseTypes + " and time_of_day >= TIMESTAMP_FORMAT('"
                            + objUtilities.strStartDate + "', 'YYYY-MM-DD HH24:MI:SS') and time_of_day < TIMESTAMP_FORMAT('"
                            + objUtilities.strEndDate + "', 'YYYY-MM-DD HH24:MI:SS') and role_name = 'null' and concurrent_peak_denial > 0 order by time_of_day, product";
                }
            } else if (5 == iMetric) {
                // Same shape as the peak denial queries, reading concurrent_peak_usage instead;
                // only rows with usage above zero are returned.
                if (objUtilities.isbJazzRoleInformationNeeded()) {
                    strQuery = "select time_of_day, product, role_name, concurrent_peak_usage from all_user_fact as AUF inner join served_license as SL on AUF.served_license_id = SL.served_license_id inner join license as L on SL.license_id = L.license_id where SL.hostname_portnumber in ("
                            + objUtilities.strRegularExpressionForLicenseServers + ") and product in ("
                            + objUtilities.strRegularExpressionForProducts + ")"
                            + objUtilities.strRegularExpressionForLicenseTypes + " and time_of_day >= TIMESTAMP_FORMAT('"
                            + objUtilities.strStartDate + "', 'YYYY-MM-DD HH24:MI:SS') and time_of_day < TIMESTAMP_FORMAT('"
                            + objUtilities.strEndDate + "', 'YYYY-MM-DD HH24:MI:SS')  and role_name!='null' and concurrent_peak_usage > 0 order by time_of_day, product, role_name";
                } else {
                    strQuery = "select time_of_day, product, concurrent_peak_usage from all_user_fact as AUF inner join served_license as SL on AUF.served_license_id = SL.served_license_id inner join license as L on SL.license_id = L.license_id where SL.hostname_portnumber in ("
                            + objUtilities.strRegularExpressionForLicenseServers + ") and product in ("
                            + objUtilities.strRegularExpressionForProducts + ")"
                            + objUtilities.strRegularExpressionForLicenseTypes + " and time_of_day >= TIMESTAMP_FORMAT('"
                            + objUtilities.strStartDate + "', 'YYYY-MM-DD HH24:MI:SS') and time_of_day < TIMESTAMP_FORMAT('"
                            + objUtilities.strEndDate + "', 'YYYY-MM-DD HH24:MI:SS') and role_name = 'null' and concurrent_peak_usage > 0 order by time_of_day, product";
                }
            } else if (7 == iMetric) {
                // Sums token_distribution per product over the date range and drops any product
                // whose total is not above zero.
                strQuery = "select product, sum(token_distribution) as token_distribution from all_user_fact as AUF inner join served_license as SL on AUF.served_license_id = SL.served_license_id inner join license as L on SL.license_id = L.license_id where SL.hostname_portnumber in ("
                        + objUtilities.strRegularExpressionForLicenseServers + ") and product in ("
                        + objUtilities.strRegularExpressionForProducts + ") and time_of_day >= TIMESTAMP_FORMAT('"
                        + objUtilities.strStartDate + "', 'YYYY-MM-DD HH24:MI:SS') and time_of_day < TIMESTAMP_FORMAT('"
                        + objUtilities.strEndDate + "', 'YYYY-MM-DD HH24:MI:SS') and token_count>-1 group by product having sum(token_distribution) > 0 order by product";
            }

            // One manager per user, keyed "Reporting" plus the user name; the finally block
            // releases it under the same key whether or not the query succeeds.
            LicenseDataManager dataManager = LicenseDataManagerPool.getInstance()
                    .getManager("Reporting" + strUserName);

            dataManager.setStatement(strQuery);
            dataManager.setStatementType(DatabaseStatementType.SELECT);
            st_logger.trace("The query to be executed is as follows.");
            st_logger.trace(strQuery);

            st_logger.trace("Requesting for the creation of an image for the chart to be drawn using the queried data");
            // The result of execute is cast to CachedRowSetImpl, so the manager must return that
            // type for a SELECT; createChartImage's return value becomes this method's result
            // code.
            iReturnValue = objUtilities.createChartImage((CachedRowSetImpl) dataManager.execute(), strUserName, iMetric);

            // Only metric 1 has no date range, so only the other metrics localize the start and
            // end dates written to the parameter file.
            if (1 == iMetric) {
                // Nothing to be done
            } else {
                objUtilities.localizeDataDurationTime();
            }

            // Uses the same iTimeInMS that doPost places in the image file name, so the parameter
            // file and the chart image carry the same timestamp.
            WriteReportParameters writeReportParameters = new WriteReportParameters();
            writeReportParameters.writeParametersToATextFile(strUserName, objUtilities.strReportDefinitionName, objUtilities.iTimeInMS,
                    new ArrayList(objUtilities.mapLicenseServerHostAndUserGivenNames.values()),
                    objUtilities.strarrListOfProducts, iMetric, objUtilities.strListOfLicenseTypes,
                    objUtilities.strFrequency, objUtilities.strEffectiveLocalizedStartDate,
                    objUtilities.strEffectiveLocalizedEndDate, objUtilities.objRequestLocale);
        } catch (Exception ex) {
            st_logger.error("An unknown error has occurred.");
            st_logger.error(ex.getMessage(), ex);
        } finally {
            // Runs on success and on failure, so the pooled manager is always handed back.
            LicenseDataManagerPool.getInstance().releaseManager("Reporting" + strUserName);
        }

        st_logger.trace("Leaving the method");
        return iReturnValue;
    }
}
