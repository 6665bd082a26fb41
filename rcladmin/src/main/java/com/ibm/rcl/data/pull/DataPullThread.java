/*
 * Pulls license data from one agent over HTTP, batch by batch, and stores each batch through
 * LicenseDataManagerPool. It holds the AgentData lock the whole time, so a DataRemoveThread for
 * the same agent waits. Each request sends the last end table and fact indexes. The reply carries
 * the batch and new start and end indexes, which are written to AgentData before the transaction
 * commits. Pulling stops on an empty batch, on an error, or when either the reporting or
 * pull-thread status leaves RUNNING. The finally block releases the thread-named manager and marks
 * the pull thread COMPLETED.
 */
package com.ibm.rcl.data.pull;

import com.ibm.rcl.data.LicenseDataContainer;
import com.ibm.rcl.data.LicenseDataManagerPool;
import com.ibm.rcl.serverAdmin.util.EncryptionUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;
import java.util.Date;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Thread to execute pulling of data from license server and insert data into database
 * 
 * 
 * 
 * 
 */
public class DataPullThread extends Thread {

    /**
     * Connect timeout in milliseconds, so five seconds.
     */
    private static Integer serverConnectTimeout = 5000;

    /**
     * Read timeout in milliseconds, so thirty seconds per read.
     */
    private static Integer serverReadTimeout = 30000;

    private AgentData agentData;


    public DataPullThread(AgentData ad) {

        agentData = ad;
    }

    public void Sleep(int sec) {

        try {
            // Seconds are converted to milliseconds, so 3 becomes 3000. An interruption is logged
            // and ends the wait early.
            Thread.sleep(sec * 1000);
        } catch (InterruptedException e) {

            logger.error("Error", e);
        }
    }

    public void run() {
        
    	// The pool looks managers up by thread name, so getManager and releaseManager must see
    	// this same name. For example, id 17 gives "Data_Pull17".
    	Thread.currentThread().setName("Data_Pull"+currentThread().getId());
        
        logger.debug(agentData.getHostname_portnumber() + " :Puller waiting to acquire lock..");

        /*
         * Synchronized on agentData, which the remover thread also locks.
         */
        synchronized (agentData) {
            
            logger.debug(agentData.getHostname_portnumber() + " :Puller got lock. Pulling data started");

            boolean hasMore = true;
            
            try{

                // Both statuses are checked before each batch, so a change made by another thread
                // stops pulling after the current batch.
                while (hasMore && (agentData.getReportingStatus() == AgentData.ReportingStatus.RUNNING) &&
                					(agentData.getPullThreadStatus() == AgentData.PullThreadStatus.RUNNING)) {

                try {

                    String preEndTableIndex = agentData.getEndTableIndex();
                    int preEndFactIndex = agentData.getEndFactIndex();
                    
                    logger.log(customLogLevel,agentData.getHostname_portnumber() + " :Pulling... with lastPulled index " + preEndTableIndex + "[" + preEndFactIndex + "]");
                                             
                    JSONObject payLoad = prepareServerJSONObject(agentData.getConnectionName(),preEndTableIndex, preEndFactIndex);
                    JSONArray payLoadDataArray = payLoad.getJSONArray("data");
                        
                    // A missing or empty data array means the agent has nothing newer, which ends
                    // the loop.
                    if (null != payLoadDataArray && !payLoadDataArray.isEmpty()){ 
                        
                    	LicenseDataContainer ldc = LicObjectParser.getInstance().parseArrayString(payLoadDataArray);
                        
                        logger.log(customLogLevel,agentData.getHostname_portnumber() + " :Pulled ----> " + ldc.size());
                        
                        LicenseDataManagerPool.getInstance().getManager(currentThread().getName()).pushDataToDBThroughSP(ldc);    
                        
                        
                        String newStartTableIndex = payLoad.getString("startTableIndex");
                        String newStartFactIndexStr = payLoad.getString("startFactIndex");
                        // A non-numeric index throws NumberFormatException, which the inner
                        // catches do not handle, so it ends pulling through the outer catch.
                        int newStartFactIndex = Integer.parseInt(newStartFactIndexStr);
                        String newEndTableIndex = payLoad.getString("endTableIndex");
                        String newEndFactIndexStr = payLoad.getString("endFactIndex");
                        int newEndFactIndex = Integer.parseInt(newEndFactIndexStr);
                        
                        // The indexes advance before the commit, so the next request starts after
                        // this batch's end. For example, an end of T3[120] is sent as
                        // lastEndTableIndex=T3&lastEndFactIndex=120.
                        agentData.updateIndexes(new Date(), newStartTableIndex, newStartFactIndex, newEndTableIndex, newEndFactIndex);
                        LicenseDataManagerPool.getInstance().getManager(Thread.currentThread().getName()).commitTrans(true,(ldc.size()-1));
                        
                        logger.log(customLogLevel,agentData.getHostname_portnumber() + " :Pulled & Pushed data : " + newStartTableIndex + "[" + newStartFactIndex + "] to " + newEndTableIndex + "[" + newEndFactIndex + "]");
                        
                    } else {
                        logger.log(customLogLevel,agentData.getHostname_portnumber() +"No more data from agent.");
                        hasMore = false;
                    }
                    

                } catch (JSONException e) {
                    // JSON, IO and SQL errors stop the loop but still pass through the finally
                    // block.
                    hasMore = false;
                    logger.error("DataPull error in " + agentData.getHostname_portnumber(), e);
                } catch (IOException e) {
                    hasMore = false;
                    logger.error("DataPull error in " + agentData.getHostname_portnumber(), e);
                } catch (SQLException e) {
                    hasMore = false;
                    logger.error("DataPull error in " + agentData.getHostname_portnumber(), e);
                }

                }
                
            }catch(Exception e){
                
                // Only the agent is logged here, not the exception.
                logger.error("Error while pulling from\n " + agentData);
            }finally{
            	
            	logger.log(customLogLevel,agentData.getHostname_portnumber() + " :Puller exiting");
                
            	LicenseDataManagerPool.getInstance().releaseManager(Thread.currentThread().getName());
                
                agentData.setPullThreadStatus(AgentData.PullThreadStatus.COMPLETED);
            }

        } // synchronized (agentData)
    }

    public JSONObject prepareServerJSONObject(String server,String prevEndTableIndex, int prevEndFactIndex) throws JSONException, IOException {

        JSONObject payLoad = null;

        logger.debug("Entering prepareServerJSONObject for " + server
                + " attempting to connect to agent :" + prevEndTableIndex + "["+ prevEndFactIndex + "]");

            URL urlConnector = new URL("http://" + server + "/rclagent/agent/getLicenseData"+ "?lastEndTableIndex=" + prevEndTableIndex+ "&lastEndFactIndex=" + prevEndFactIndex);

            URLConnection licenseServerConnection = urlConnector.openConnection();

            if (licenseServerConnection == null) {

                throw new IOException();

            }

            licenseServerConnection.setConnectTimeout(serverConnectTimeout);

            licenseServerConnection.setDoOutput(true);

            licenseServerConnection.setReadTimeout(serverReadTimeout);

            // The connection returned by encryptCall replaces the local one, and that is the one
            // read from.
            licenseServerConnection = EncryptionUtils.encryptCall(licenseServerConnection);

            InputStream restApiStream = licenseServerConnection.getInputStream();

            // The whole response body is parsed as one JSON object.
            payLoad = new JSONObject(restApiStream);

            logger.debug("Prepared JSON reponse payload : " + server + " \n" + payLoad);

        return payLoad;


    }
    
    private Logger logger = LogManager.getLogger(DataPullThread.class);
    
    /**
     * Progress messages are logged at the level registered with Log4j under the name NOTE.
     */
    private Level customLogLevel = Level.getLevel("NOTE");
}
