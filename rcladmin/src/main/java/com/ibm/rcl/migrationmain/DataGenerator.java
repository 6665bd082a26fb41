/*
 * Producer half of the migration: dumps a TDB store at the given location into XML files and puts
 * each file name on a queue shared with DataReader, ending with an "EXIT" marker. Progress and
 * result live in static fields, so CheckMigrationStatus and MigrateData read them through static
 * methods without an instance. A class-level lock around the status check and update lets only one
 * generator run at a time. The execution status is 0 for no error, 1 when some files failed and 2
 * for other failures.
 */
package com.ibm.rcl.migrationmain;

import com.ibm.rcl.datamigration.Tdbdump;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.BlockingQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import tdb.cmdline.CmdTDB;

public class DataGenerator implements Runnable {
    /**
     * Only RUNNING blocks a new run; a finished run stays COMPLETED until another run starts.
     */
    public enum THREAD_STATUS {
        NOT_STARTED,
        RUNNING,
        COMPLETED
    };
    
    private BlockingQueue<String> xmlQueue;
    private String indexLocation = null;
    /**
     * Static so it outlives the thread and can be read by CheckMigrationStatus.getErrorKey; reset
     * to 0 at the start of each run.
     */
    private static int executionStatus = 0; //  magic number for no error
    private static THREAD_STATUS threadStatus = THREAD_STATUS.NOT_STARTED;
    private static Logger logger = LogManager.getLogger(DataGenerator.class);

    public DataGenerator(BlockingQueue<String> q, String indexLoc) {
        xmlQueue = q;
        indexLocation = indexLoc;
        logger.debug("Initialized generator with tdb location : " + indexLoc);
    }
    
    @Override
    public void run() {      
        // Checked before the try, so a second generator leaves the running one's status alone.
        synchronized (DataGenerator.class) {
            // The check and the switch to RUNNING share one lock, so two threads cannot both pass;
            // the lock is re-entrant, so the nested locks in isRunning and updateThreadStatus do
            // not deadlock.
            if(isRunning()) {
                logger.error("Data generator already running.");
                return;
            }
            updateThreadStatus(THREAD_STATUS.RUNNING);
        }
        try {
            executionStatus = 0;
            logger.info("Starting migration data generator. TDB location=" + indexLocation);
            // remove tdb lock file
            File tdbLockFptr = new File(indexLocation + File.separator + "tdb.lock");
            // A tdb.lock left in the TDB folder is deleted before the dump; if deletion fails,
            // only an error is logged and the run goes on.
            if(tdbLockFptr.exists()) {
                logger.warn("TDB Lock file found in source LQE DB folder. Previous migration failure might not have removed it.");
                if(tdbLockFptr.delete()) {
                    logger.warn("Removed " + tdbLockFptr.getAbsolutePath());
                } else {
                    logger.error("Unable to remove " + tdbLockFptr.getAbsolutePath());
                }
            }            

            // TDB command-line setup runs before Tdbdump is built with the --loc argument, and
            // mainRun is called before generateXML is polled.
            CmdTDB.init();
            String tdbLocArg = "--loc=" + indexLocation;
            logger.debug("Initialized TDB. Call TDB dump with args =" + tdbLocArg);
            Tdbdump t = new Tdbdump(new String[]{tdbLocArg});
            t.mainRun();
            // Seed value so the loop body runs at least once.
            String fileName = "START";
            Integer iCountGenerated = 0;
            String licenseServerTTLname = null;
            String featureTTLname = null;
            try {
                // Loops until generateXML returns EXIT; a null return is skipped and the loop asks
                // again.
                while (!"EXIT".equals(fileName)) {
                    try {
                        fileName = t.generateXML();
                        if (fileName != null) {
                            // Counts every non-null name, including the final EXIT, which the
                            // decrement after the loop takes back.
                            iCountGenerated++;
                            logger.debug("XML generated : " + fileName);
                    /* hold back the licenseServer and features files until both have arrived,
                     * then queue features before licenseServer.
                     */
                            if (fileName.contains("licenseServer")) {
                                licenseServerTTLname = fileName;
                            } else {
                                if (fileName.contains("features")) {
                                    featureTTLname = fileName;
                                } else {
                                    xmlQueue.put(fileName);
                                }
                            }
                            // The pair is queued only once both names have been seen, features
                            // first; if one never arrives, neither is queued.
                            if ((null != licenseServerTTLname) && (null != featureTTLname)) {
                                xmlQueue.put(featureTTLname);
                                xmlQueue.put(licenseServerTTLname);
                                featureTTLname = null;
                                licenseServerTTLname = null;
                            }
                        } // end/if
                    } catch(FileNotFoundException e) {
                        // A missing file sets status 1, and the loop moves on to the next file.
                        logger.error(e.getMessage(), e);
                        // XML creation failed
                        executionStatus = 1;
                    }
                }         
                // Removes the count of the EXIT marker, e.g. 3 files plus EXIT give 4, reported as
                // 3.
                iCountGenerated--;
                // The total reaches CheckMigrationStatus only here, so progress stays at 0 percent
                // while generation runs.
                CheckMigrationStatus.setTotalNoOfGraphs(iCountGenerated);
                logger.debug("--------XML generation completed-------- " + iCountGenerated + " files created");
                
            } catch(Exception e) {
                // Any other failure inside the loop ends generation with status 2.
                logger.error("Unknow error while generating XMLs.", e);
                // unknown error
                executionStatus = 2;
            }
        } catch(Exception e) {
            // Failures in setup (lock file, TDB init, dump) also give status 2.
            logger.error("Unknow error in migration data generator.", e);
            // unknown error
            executionStatus = 2;
        } finally {
            // finished generation, exit READ thread
            try {
                // EXIT is queued on every path out of the try, so the reader's blocking take
                // returns and the reader can finish.
                xmlQueue.put("EXIT");
            } catch(Exception e) {
                logger.error("Error while inserting EXIT message during unknown condition.", e);
            }

            // COMPLETED is set after EXIT is queued; together with the reader's flag, it drives
            // isMigrationProcessCompleted.
            updateThreadStatus(THREAD_STATUS.COMPLETED);
            logger.info("Migration data generator exiting.");
        }
        
    }

    private static void updateThreadStatus(THREAD_STATUS newStatus) {
        logger.debug("Updating Data generator thread status = " + threadStatus.name());
        synchronized (DataGenerator.class) {
            if(threadStatus == newStatus) {
                logger.debug("Dont update data generator thread status. New status == old status");
                return;
            }
            threadStatus = newStatus;
            logger.debug("Updated Data generator thread status = " + threadStatus.name());
        }
    }
    
    /**
     * 
     * @return true if completed, else false if yet to complete. or never started.
     */
    public static boolean isCompleted() {
        logger.debug("Is Data generator completed : thread status = " + threadStatus.name());
        if(THREAD_STATUS.COMPLETED == threadStatus) {
            return true;
        }
        
        return false;
    }

    public static boolean isRunning() {
        logger.debug("Data reader thread status = " + threadStatus.name());
        synchronized (DataGenerator.class) {
            if(THREAD_STATUS.RUNNING == threadStatus) {
                return true;
            }

            return false;
        }
    }

    /**
     * Read without locking by other threads; holds 0, 1 or 2 as set in run.
     */
    public static int getExecutionStatus() {
        return executionStatus;
    }
}
