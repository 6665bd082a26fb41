/*
 * Consumer half of the migration: takes XML file names from the queue filled by DataGenerator and
 * loads each one through LicenseDataMigrator. It then commits the transaction and migrates
 * chargeback group details. After each processed file, it publishes the completed count to
 * CheckMigrationStatus; its static status flag and error code are read there and by MigrateData.
 * Per-file errors are recorded and the loop goes on, except for a DB connection error, which stops
 * file processing. At the end, deletion of ./XMLS is attempted and the status is set to COMPLETED.
 */
package com.ibm.rcl.migrationmain;

import com.ibm.rcl.data.LicenseDataManager;
import com.ibm.rcl.datamigration.LicenseDataMigrator;
import com.ibm.rcl.datamigration.MigrationSAXException;
import com.ibm.rcl.reporting.chargeback.groupmanagement.ARTGroupManager;
import com.ibm.rcl.setup.SetupAdministrator;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DataReader implements Runnable {
    public enum THREAD_STATUS {
        NOT_STARTED,
        RUNNING,
        COMPLETED
    };
    
    /**
     * Holds the last error code seen in a run, taken from the constants below; later errors
     * overwrite earlier ones.
     */
    private static int executionStatus = 0; //  magic number for no error
    private static THREAD_STATUS threadStatus = THREAD_STATUS.NOT_STARTED;
    private static Logger logger = LogManager.getLogger(DataReader.class);

    // error type
    public static final int ERROR_CODE_OK = 0;
    /**
     * Status codes from MigrationSAXException are stored in executionStatus and compared against
     * these values.
     */
    public static final int ERROR_CODE_XML_READ_FAILED = 1;
    public static final int ERROR_CODE_DB_CONNECTION_ERROR = 2;
    public static final int ERROR_CODE_SQL_ERROR = 3;
    public static final int ERROR_CODE_UNKNOWN = 4;

    
    private BlockingQueue<String> xmlQueue;
    /**
     * Wall-clock time from MigrateData, used only to log the total time taken.
     */
    private long startTime = 0;
    
    public DataReader(BlockingQueue<String> q, long startTime) {
        xmlQueue = q;
        this.startTime = startTime;
        logger.debug("Initialized reader with start time : " + startTime);
    }
    
    @Override
    public void run() {
        // Checked before the try, so a second reader leaves the running one's files and status alone.
        synchronized (DataReader.class) {
            // Same guard as DataGenerator: the check and the switch to RUNNING happen under one
            // class lock, so a second reader returns without touching the shared state.
            if(isRunning()) {
                logger.error("Data reader already running.");
                return;
            }
            updateThreadStatus(THREAD_STATUS.RUNNING);
        }
        try {
            executionStatus = ERROR_CODE_OK;
            logger.info("Starting migration data reader.");
            // The migrator is initialized once, before any file is taken.
            LicenseDataMigrator.getInstance().migrateDataInitializer();
           
            String fileName = null;
            int icompletedGraphCount = 0;
            try {
                logger.debug("Start processing XMLs.");
                // take blocks until the generator queues a name; the loop ends on the EXIT marker
                // the generator puts on the queue.
                while((fileName = xmlQueue.take()) != "EXIT") {
                    try {
                        LicenseDataMigrator.getInstance().migrateXMLData(fileName);
                        logger.debug("Graphs done=" + icompletedGraphCount + " pendingXMLs=" + xmlQueue.size() +" MigratedXML="+fileName);
                    } catch(MigrationSAXException e) {
                        logger.error("Migration error while parsing & pushing XML. StatusCode=" + e.getStatusCode() + " File=" + fileName, e);
                        // A DB connection error is rethrown to the outer catch, which ends the
                        // loop but still goes on to the commit and the chargeback step.
                        if(ERROR_CODE_DB_CONNECTION_ERROR == e.getStatusCode()) {
                            // stop on DB connection error
                            logger.error("Stop processing xml files further.");
                            throw e;
                        }
                        // process subsequent data
                        executionStatus = e.getStatusCode();
                    } catch(Exception e) {
                        // Any other failure on one file is recorded as an XML read failure, and
                        // the next file is taken.
                        logger.error("Error parsing & pushing XML : " + fileName, e);
                        executionStatus = ERROR_CODE_XML_READ_FAILED;
                    }
                    
                    // update DB data files done & graphs done
                    icompletedGraphCount++;
                    // The count grows for failed files too, so progress measures files attempted,
                    // not files migrated cleanly.
                    CheckMigrationStatus.setNoOfCompletedGraphs(icompletedGraphCount);                    
                }
            } catch (MigrationSAXException e) {
                // Only reached from the rethrow above, so the status becomes
                // ERROR_CODE_DB_CONNECTION_ERROR.
                logger.error("Migration error. Stopped further processing xml data.", e);
                executionStatus = e.getStatusCode();
            } catch (InterruptedException e) {
                // An interruption while blocked on take ends file processing with
                // ERROR_CODE_UNKNOWN, yet the commit below still runs.
                logger.error("Unknown interrupted while waiting for a data XML file.", e);
                executionStatus = ERROR_CODE_UNKNOWN;
            }
            logger.debug("----finished reading all files-----"); 
            logger.debug("committing the database changes.");
            // One commit covers every file loaded above; if it throws, the chargeback step is
            // skipped and the outer catch sets ERROR_CODE_UNKNOWN.
            LicenseDataManager.getInstance().commitTrans(true);
            logger.debug("----commit successful----");

            long endTime = System.currentTimeMillis();
            logger.debug("total time taken for migration is " + (endTime - startTime) + "  miliseconds");
            // Reset so the later log measures only the chargeback step.
            endTime = System.currentTimeMillis();
            
            // migrate the chargeback group details
            logger.debug("starting chargeback group de-serialization to update chargeback group details.");
            ARTGroupManager.migrateChargeBackGroupDetails();
         
            // update DB data files done & graphs done
            icompletedGraphCount++;
            // This extra count is why completed can exceed the generator's total by one, e.g. 4
            // files give 5, which CheckMigrationStatus caps at 100 percent.
            CheckMigrationStatus.setNoOfCompletedGraphs(icompletedGraphCount);                    
            logger.debug("finished chargeback group de-serialization.");

            logger.debug("total time taken for charge back group migration is " + (System.currentTimeMillis() - endTime) + "  miliseconds");
            
        } catch(Exception e) {
            logger.error("Unknown error in migration data reader.", e);
            executionStatus = ERROR_CODE_UNKNOWN;
        } finally {
            logger.debug("Read over, Deleting the folder ./XMLS");
            // The path is relative to the process's working directory; if the folder is missing,
            // this is only logged.
            File file = new File("./XMLS");
             if (file.isDirectory()) {
                 try {
                 FileUtils.deleteDirectory(file);
                 } catch (IOException e) {
                     logger.error("Could not clean up the XMLS folder");
                 }
             } else 
                 logger.debug("The file does not exist");

            // COMPLETED is set even after a failure, so the status servlet then reports 100
            // percent along with the error key.
            updateThreadStatus(THREAD_STATUS.COMPLETED);
            // record the migration status
            SetupAdministrator.markMigrationStatus();
            logger.info("Migration data reader exiting");

        }        
    }

    private static void updateThreadStatus(THREAD_STATUS newStatus) {
        logger.debug("Updating Data reader thread status = " + threadStatus.name());
        synchronized (DataReader.class) {
            if(threadStatus == newStatus) {
                logger.debug("Dont update data reader thread status. New status == old status");
                return;
            }
            threadStatus = newStatus;
            logger.debug("Updated Data reader thread status = " + threadStatus.name());
        }
    }
    
    /**
     * 
     * @return true if completed, else false if yet to complete. or never started.
     */
    public static boolean isCompleted() {
        logger.debug("Is Data reader completed : thread status = " + threadStatus.name());
        if(THREAD_STATUS.COMPLETED == threadStatus) {
            return true;
        }
        
        return false;
    }

    
    /**
     * Read without locking by CheckMigrationStatus.getErrorKey.
     */
    public static int getExecutionStatus() {
        return executionStatus;
    }
    
    public static boolean isRunning() {
        logger.debug("Data reader thread status = " + threadStatus.name());
        synchronized (DataReader.class) {
            if(THREAD_STATUS.RUNNING == threadStatus) {
                return true;
            }

            return false;
        }
    }   
    
} // end/class DataReader
