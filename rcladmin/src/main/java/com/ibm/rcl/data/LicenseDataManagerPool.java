/*
 * Hands out one LicenseDataManager per caller-chosen name from a lazily created singleton pool,
 * creating it on first request. Releasing a name closes that manager's connection and drops it, so
 * a later getManager with the same name builds a fresh one.
 */
package com.ibm.rcl.data;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LicenseDataManagerPool {
	
	private static LicenseDataManagerPool _instance = null;
	private final static Logger st_logger = LogManager.getLogger(LicenseDataManagerPool.class);
	private Map<String, LicenseDataManager> licManagerMap = new HashMap<String,LicenseDataManager>();
	public static LicenseDataManagerPool getInstance() {
		if (_instance == null)
			_instance = new LicenseDataManagerPool();
		return _instance;
	}
	public LicenseDataManager getManager(String name) {
		
		if (!licManagerMap.containsKey(name)) {
			LicenseDataManager licManager = LicenseDataManager.getANewInstance();
			licManagerMap.put(name, licManager);
			st_logger.debug("Adding one more to the pool. : " + licManagerMap.size() + ", "+ name);
		} else
			st_logger.debug("returned one in the pool. : " + licManagerMap.size() + ", "+ name);
		return licManagerMap.get(name);
		
	}
	
	/**
	 * Releases the connection before removing the entry, because the map holds the only reference
	 * this class keeps; an unknown name is only traced.
	 */
	public void releaseManager(String name) {
		st_logger.debug("Releasing connection : " + name);
		if (licManagerMap.containsKey(name)) {
			licManagerMap.get(name).releaseConnection();
			licManagerMap.remove(name);
			st_logger.debug("removing one more to the pool. : " + licManagerMap.size() + ", "+ name);
			st_logger.debug("Released connection : " + name);
		} else
			st_logger.trace("No connection exists with name : " + name + ". No release required.");
	}

}
