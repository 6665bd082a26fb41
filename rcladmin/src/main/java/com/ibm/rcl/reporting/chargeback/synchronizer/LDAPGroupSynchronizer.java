/*
 * Runs as a timer task that loads every active LDAP group from the LDAP group manager and
 * synchronizes each one whose type is LDAP. When a sync reports a change, it sets the static
 * LDAPGroupManager.LDAP_MODIFIED flag to true; this class never sets it back to false. The
 * instance comes from getInstance as a single shared object. The Timer from getMytimer is a static
 * field created lazily on first call. A group-management exception ends the current run, and any
 * groups not yet processed wait for the next run.
 */
package com.ibm.rcl.reporting.chargeback.synchronizer;

import com.ibm.rcl.reporting.chargeback.groupmanagement.ARTGroupManagementException;
import com.ibm.rcl.reporting.chargeback.groupmanagement.ARTGroupManager;
import com.ibm.rcl.reporting.chargeback.groupmanagement.ARTGroupManagerFactory;
import com.ibm.rcl.reporting.chargeback.groupmanagement.ChargebackGroup;
import com.ibm.rcl.reporting.chargeback.groupmanagement.GroupType;
import com.ibm.rcl.reporting.chargeback.groupmanagement.LDAPGroup;
import com.ibm.rcl.reporting.chargeback.groupmanagement.LDAPGroupManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LDAPGroupSynchronizer extends TimerTask{
	
	private static final Logger     st_logger = LogManager.getLogger(LDAPGroupSynchronizer.class);
	
	/**
	 * Static, so every caller of getMytimer gets the same Timer once it has been created.
	 */
	private static Timer _myTimer = null;
	
	public Timer getMytimer() {
		if (_myTimer==null)
			_myTimer = new Timer();
		return _myTimer;
	}

	private static LDAPGroupSynchronizer instance;
	
	 /**
	  * The method is already synchronized, so the inner null check under the class lock runs at
	  * most once with a null instance.
	  */
	 public static synchronized LDAPGroupSynchronizer getInstance() {
		  if (instance == null) {
			  synchronized (LDAPGroupSynchronizer.class) {

				  if (instance == null) {
					  instance = new LDAPGroupSynchronizer();
					  st_logger.info("GroupSynchronizer getInstance created");
				  }
			  }
		    }
		    return instance;
	}
	

	@Override
	public void run() {
		st_logger.debug("The synchronizer is running");
		
		try {
			ARTGroupManager gManager = ARTGroupManagerFactory.getARTManager(GroupType.LDAP);
			
			// Casts the factory's LDAP manager to LDAPGroupManager, which is needed for the
			// LDAP-only listing and sync calls.
			List<ChargebackGroup> ldapGroups = ((LDAPGroupManager)gManager).getAllActiveLDAPGroups();
			 
			for(ChargebackGroup groupObj:ldapGroups)
			{
				st_logger.debug("Perform Sync for GroupID : "+groupObj.getGuid());
				//synchronize LDAP Group
				if(groupObj.getgType() == GroupType.LDAP){
					if(((LDAPGroupManager)gManager).synchronizeGroupData((LDAPGroup)groupObj))
					{
						// Sets a shared static flag; a true result from any group in any run
						// leaves it true.
						LDAPGroupManager.LDAP_MODIFIED=true;
						st_logger.debug("LDAP changed for groupID "+groupObj.getGuid());
					}
					else
						st_logger.debug("No Changes in LDAP for groupID "+groupObj.getGuid());
				}
			}
		} catch (ARTGroupManagementException e) {
			// Logs the failure; groups after the failing one are not synchronized until the next
			// run.
			st_logger.error("Could not run the scheduling cycle", e);
			
		}
	}

}
