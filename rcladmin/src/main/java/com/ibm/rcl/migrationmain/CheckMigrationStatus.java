/*
 * Reports migration progress to the UI as a plain-text JSON body holding a percent string and an
 * error key. The producer thread (DataGenerator) and the consumer thread (DataReader) push the
 * graph total and the completed count into two static counters through the setters. The GET
 * handler divides those counters on each request. Completion comes from both threads' static
 * status flags, and the error key is derived from their execution codes, with a reader error
 * taking precedence over a generator one.
 */
package com.ibm.rcl.migrationmain;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Servlet implementation class CheckMigrationStatus
 */
@Controller
@RequestMapping("/reporting/servlets/CheckMigrationStatus")
public class CheckMigrationStatus extends HttpServlet {
    /**
     * Written by the reader thread as each XML is handled and read by request threads, hence
     * volatile; it can end one above the total because the reader also counts the chargeback group
     * step.
     */
    private static volatile long st_lNoOfCompletedGraphs = 0;
    /**
     * Set by the generator only after its XML loop ends, so during a first run it stays 0 and
     * progress reads 0 percent until generation finishes.
     */
    private static volatile long st_lTotalNoOfGraphs = 0;
    
    private static final long serialVersionUID = 7625295932392538739L;
    private static final Logger st_logger = LogManager.getLogger(CheckMigrationStatus.class);

    /**
     * JSON keys shared with MigrateData's response, so the error is read under the same key from
     * both servlets.
     */
    public static final String UI_KEY_ERROR = "errorKey";
    public static final String UI_KEY_PERCENT = "percent";
    /**
     * Default constructor.
     */
    public CheckMigrationStatus() {
        // nothing to do

    } // end/constructor
    /**
     * I.  doGet
     * 		Processes GET requests.
     *
     * @param request   HttpServletRequest from the caller/browser
     * @param response  HttpServletResponse from the caller/browser
     * @throws IOException
     * @see HttpServlet.doGet
     */
    @RequestMapping(method = RequestMethod.GET)
    public void doGet(final HttpServletRequest request, final HttpServletResponse response)
            throws IOException {
        st_logger.trace("Check migration status");
        response.setCharacterEncoding("UTF-8");
        response.setContentType("text/plain");
        // update the response with the % completed
        JSONObject retResponse = new JSONObject();
        // percentage computed for this request only
        double progressPercentage;
        
        // Root-locale symbols keep '.' as the decimal separator, so Double.valueOf can parse the
        // formatted text; the pattern rounds to two decimals, e.g. 1 of 3 graphs gives 33.333...
        // and becomes 33.33.
        DecimalFormat df2 = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
        // A zero total means nothing has been generated yet, and dividing by it would give NaN or
        // Infinity, so 0 is reported instead.
        if(0 == st_lTotalNoOfGraphs) {
            // no data to migrate
            progressPercentage = Double.valueOf(df2.format(0.0));
        } else {
            // Completed can exceed total by one, e.g. 5 done of 4 generated gives 125, which the
            // clamp below caps at 100.
            progressPercentage = Double.valueOf(df2.format(( st_lNoOfCompletedGraphs / (double)st_lTotalNoOfGraphs) * 100));
            if(progressPercentage > 100.0) {
                progressPercentage = 100.0;
            }

        }
        st_logger.debug("Migrated : " + st_lNoOfCompletedGraphs + " / " + st_lTotalNoOfGraphs + " = " + progressPercentage + " %");
        try {
            // While either thread is unfinished, the current percent and any error key gathered so
            // far are returned.
            if(false == isMigrationProcessCompleted()) {
                st_logger.debug("Migration still in progress.");
                retResponse.put(UI_KEY_PERCENT, new Double(progressPercentage).toString());
                retResponse.put(UI_KEY_ERROR, getErrorKey());
                response.getWriter().write(retResponse.toString());
                response.setStatus(HttpServletResponse.SC_OK);
                return;
                 
            } else if(progressPercentage < 100.0) {
                st_logger.error("Migration process completed but some data failed to migrate. Migrated : " + st_lNoOfCompletedGraphs + " / " + st_lTotalNoOfGraphs + " = " + progressPercentage + " %");
             }
             // migration finished, report it as complete
             progressPercentage = 100.0f;
             retResponse.put(UI_KEY_PERCENT, new Double(progressPercentage).toString());
             retResponse.put(UI_KEY_ERROR, getErrorKey());
             response.getWriter().write(retResponse.toString());
             response.setStatus(HttpServletResponse.SC_OK);
             return;
          
        } catch (JSONException e) {
            st_logger.error("JSON error while getting migration status.", e);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return;
        }
    }


    /**
     * 
     * @return error key to be shown in the UI if any migration problem occurs.
     *         return empty if migration is successfull.
     */
    public static String getErrorKey() {
        String errorKey = "";
        // Both codes are read without waiting for the threads, so during a run the key reflects
        // the errors seen so far.
        int errorDataGenerator = DataGenerator.getExecutionStatus();
        int errorDataReader = DataReader.getExecutionStatus();
                 
        st_logger.debug("Migration process status: generator=" + errorDataGenerator + " reader=" + errorDataReader);
        // The generator's code is looked at only when the reader reports ERROR_CODE_OK, e.g.
        // generator 1 with reader 2 gives dbconnectionerror.
        if(DataReader.ERROR_CODE_OK == errorDataReader) {
            // no problem in data reader
            switch(errorDataGenerator) {
                // Generator code 0 means no XML failed; this branch returns before the debug log
                // below.
                case 0:
                    // XML generation is no problem
                    return "";
                // Code 1 is set when a file raised FileNotFoundException; any other code, such as
                // 2, maps to the unknown-failure key.
                case 1:
                    // some XML files could not be created
                    errorKey = MigrateData.UI_CODE_MIG_DONE_WITH_ERROR;
                    break;
                default:
                    errorKey = MigrateData.UI_CODE_MIG_FAILED_UNKNOWN;
                             
            } // end/switch
        } else {
            // some problem with data reader
            switch(errorDataReader) {
                // Read and SQL failures let later files go on, so they count as finished with
                // warnings.
                case DataReader.ERROR_CODE_XML_READ_FAILED:
                case DataReader.ERROR_CODE_SQL_ERROR:
                    errorKey = MigrateData.UI_CODE_MIG_DONE_WITH_ERROR;
                    break;
                // The reader stops taking files on a DB connection error, so it gets its own key.
                case DataReader.ERROR_CODE_DB_CONNECTION_ERROR:
                    errorKey = MigrateData.UI_CODE_MIG_DB_CON_ERROR;
                    break;
                // ERROR_CODE_UNKNOWN falls through to the default.
                case DataReader.ERROR_CODE_UNKNOWN:
                    
                default:
                    errorKey = MigrateData.UI_CODE_MIG_FAILED_UNKNOWN;
            }
        }
        st_logger.debug("Migration status error key = " + errorKey);
        return errorKey;
    }

    /**
     * 
     * @return true if migration is completed, else false.
     */
    public static boolean isMigrationProcessCompleted() {
        // True only when both threads are COMPLETED; NOT_STARTED counts as not completed, so this
        // is false before any migration starts.
        if(DataGenerator.isCompleted()
            && DataReader.isCompleted()) {
            return true;
        }
        return false;
    }
    
    
    /**
     * Unlike the completed check, a single running thread is enough.
     */
    public static boolean isMigrationRunning() {
        if(DataGenerator.isRunning()
            || DataReader.isRunning()) {
            return true;
        }
        return false;
    }    
    
    
    /**
     * Called by DataReader after each XML and once more after the chargeback step.
     */
    public static void setNoOfCompletedGraphs(long lNoOfCompletedGraphs) {
        st_lNoOfCompletedGraphs = lNoOfCompletedGraphs;
    }

    /**
     * Called by DataGenerator once, after its XML loop ends.
     */
    public static void setTotalNoOfGraphs(long lTotalNoOfGraphs) {
        st_lTotalNoOfGraphs = lTotalNoOfGraphs;
    }

} // end/class CheckMigrationStatus
