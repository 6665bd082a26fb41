/*
 * Starts a data migration from a GET request: finds the LQE TDB folder from the install layout and
 * runs DataGenerator and DataReader on two threads joined by a new queue. The request only starts
 * the work and answers at once with an empty error key. Progress and errors are then read from the
 * shared static state through CheckMigrationStatus. The UI codes declared here are the error keys
 * sent by both servlets.
 */
package com.ibm.rcl.migrationmain;

import com.ibm.rcl.setup.SetupAdministrator;
import com.ibm.rcl.utilities.ARTUtilities;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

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
 * Servlet implementation class MigrateData
 */
@Controller
@RequestMapping("/reporting/servlets/MigrateData")
public class MigrateData extends HttpServlet {
	private static final long serialVersionUID = 7625295932392538739L;
	private static final Logger logger = LogManager.getLogger(MigrateData.class);
    /**
     * Sent when the TDB folder cannot be found; the other three come from
     * CheckMigrationStatus.getErrorKey.
     */
    public static final String UI_CODE_LQE_DIR_INVALID = "badlqe";
    public static final String UI_CODE_MIG_FAILED_UNKNOWN = "migrationFailedUnknownError";
    public static final String UI_CODE_MIG_DONE_WITH_ERROR = "datawarning";
    public static final String UI_CODE_MIG_DB_CON_ERROR = "dbconnectionerror";

    /**
	 * Default constructor.
	 */
	public MigrateData() {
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
        logger.trace("Received request to migrate data.");

        String doMigration = request.getParameter("do");
        // Only a do value equal to true, ignoring case, starts migration; surrounding spaces
        // count, so " true " is refused. A missing, blank or other value, e.g. do=yes, records
        // that migration is not wanted and returns with no status set and no body.
        if(null == doMigration || doMigration.trim().isEmpty() || false == doMigration.equalsIgnoreCase("true")) {
            logger.info("User opted not to migrate. do=" + doMigration);
            SetupAdministrator.markDoNotMigrate();
        } else if(true == DataGenerator.isRunning() 
                || true == DataReader.isRunning()) {
            // While either thread runs, a second start is refused with status 500 and no body.
            logger.error("Migration already running.");
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
 
        } else {
            String tdbLocation = null;
            try {
                // getLQEDataLocation reports each invalid step as a NullPointerException, caught
                // here to send the badlqe error key as JSON with status 500.
                tdbLocation = getLQEDataLocation(ARTUtilities.homePath);
            } catch(NullPointerException e) {
                logger.error("Migration failed. " + e.getMessage(), e);
                JSONObject retJSON = new JSONObject();
                try {
                    retJSON.put(CheckMigrationStatus.UI_KEY_ERROR, UI_CODE_LQE_DIR_INVALID);
                } catch(JSONException e1) {
                    logger.error("Error setting migration error code.", e1);
                }
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                response.setContentType("application/json");
                response.getWriter().write(retJSON.toString());
                return;
            }
            
            long startTime = System.currentTimeMillis();        
            // A fresh queue per run links only this producer and this consumer.
            BlockingQueue<String> xmlQueue = new LinkedBlockingQueue<String>();
            Thread xmlGenerator = new Thread(new DataGenerator(xmlQueue, tdbLocation), "Producer");
            Thread xmlConsumer = new Thread(new DataReader(xmlQueue, startTime), "Consumer");
            // Both threads start without being joined; each thread's own guard returns early if
            // another of its kind is already running.
            xmlGenerator.start();
            xmlConsumer.start();
            logger.info("Started data migration process.");
            JSONObject retJSON = new JSONObject();
            try {
                // An empty error key tells the caller the migration started.
                retJSON.put(CheckMigrationStatus.UI_KEY_ERROR, "");
            } catch(JSONException e1) {
                logger.error("Error setting migration error code.", e1);
            }
            response.setStatus(HttpServletResponse.SC_OK);
            response.setContentType("application/json");
            response.getWriter().write(retJSON.toString());
        }
        
    } // end/doGet
    
    /**
     * Walks up two levels from RCLADMIN_HOME to the install location, e.g. /a/b/c gives /a and
     * then /a/saved-configurations/server/conf/lqe/indexTdb; each missing or non-directory step
     * throws NullPointerException naming the failing path.
     */
    public static String getLQEDataLocation(final String rcladminHome) {
        if(null == rcladminHome || rcladminHome.trim().isEmpty()) {
            throw new NullPointerException("RCLADMIN_HOME not initialized or invalid =" + rcladminHome);
        }
        
        File rcladminServerDir = new File(rcladminHome);
        if(null == rcladminServerDir || false == rcladminServerDir.isDirectory()) {
            throw new NullPointerException("RCLADMIN_HOME directory does not exist =" + rcladminServerDir);
        }

        // A home path with no parent, such as a single relative name, gives null here and fails
        // the check.
        File rcladminDir = rcladminServerDir.getParentFile();
        if(null == rcladminDir || false == rcladminDir.isDirectory()) {
            throw new NullPointerException("Computed server dir from RCLADMIN_HOME invalid =" + rcladminDir);
        }
        
        File installLocation = rcladminDir.getParentFile();
        if(null == installLocation || false == installLocation.isDirectory()) {
            throw new NullPointerException("Computed install location is invalid =" + installLocation);            
        }
        
        String tdbLocation = installLocation.getAbsolutePath() + File.separator + "saved-configurations" + File.separator + "server"
                + File.separator + "conf" + File.separator + "lqe" + File.separator + "indexTdb";
        // The existence check runs on the result of ARTUtilities.validateFilePath, while the
        // string built above is what is returned.
        if(false == new File(ARTUtilities.validateFilePath(tdbLocation)).isDirectory()) {
            throw new NullPointerException("TDB location does not exist =" + tdbLocation);
        }
        
        return tdbLocation;
    } // end/getLQEDataLocation
    
} // end/class MigrateData
