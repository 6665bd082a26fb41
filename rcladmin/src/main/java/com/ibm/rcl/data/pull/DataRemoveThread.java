/*
 * Removes one agent's reporting data from the database and its entry from DataPullManager's map.
 * It does this under the same AgentData lock that DataPullThread holds, so removal and pulling for
 * that agent do not overlap.
 */
package com.ibm.rcl.data.pull;

import com.ibm.rcl.data.LicenseDataManagerPool;

import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DataRemoveThread extends Thread implements Runnable{
	
	private Logger logger = LogManager.getLogger(DataRemoveThread.class);
	
	private AgentData agentData;
	
	public DataRemoveThread(final AgentData iAgentData){
		
		agentData = iAgentData;
		
	}
	
	public void run(){
		
		// This name keys the thread's pool manager, which is released once the lock is let go.
		Thread.currentThread().setName("DataRemove"+Thread.currentThread().getId());
		
        logger.debug(agentData.getHostname_portnumber()+ " :Remover waiting to acquire lock..");
	               
        synchronized (agentData) {
            
        	logger.debug(agentData.getHostname_portnumber()+ " :Got lock. Remover started.");
            
            try {
				/*
				 * Remove reporting data from reporting status tables of
				 * database.
				 */
				agentData.removeFromDB();
									        			
				//Remove entry map from serverMap of DataPullManager
				DataPullManager.getInstance().removeReportingAgentData(agentData);
				
				
			} catch (SQLException e) {
				
				logger.error("Error while removing repoting data from DB.", e);
			}
            
            // The status becomes COMPLETED even after an SQLException. Any other exception skips
            // both this update and the manager release.
            agentData.setRemoveThreadStatus(AgentData.RemoveThreadStatus.COMPLETED);
            
        } // synchronized (agentData) {
        
        LicenseDataManagerPool.getInstance().releaseManager(Thread.currentThread().getName());
        logger.debug(agentData.getHostname_portnumber()+ " :Remover Exiting.");
		
	}

}
