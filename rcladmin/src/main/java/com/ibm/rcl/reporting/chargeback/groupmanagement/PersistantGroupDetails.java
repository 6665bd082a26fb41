package com.ibm.rcl.reporting.chargeback.groupmanagement;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 *	The persistent data of a group
 */
public class PersistantGroupDetails implements Serializable{
	
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -6325788389754673956L;
	
	/** The all active groups. */
	private Map<String,ChargebackGroup> allActiveGroups;
	
	/**The all deleted groups. */
	private Map<String,ChargebackGroup> allDeletedGroups;
	
	/**
	 * Instantiates a new persistant group details.
	 */
	PersistantGroupDetails() {
		allActiveGroups  = new HashMap<String,ChargebackGroup>();
		allDeletedGroups = new HashMap<String,ChargebackGroup>();
	}	

	/**
	 * Gets the active groups list.
	 * 
	 * @return the active groups list
	 */
	public Map<String,ChargebackGroup> getActiveGroupsList() {
		return allActiveGroups;
	}
	
	/**
	 * Gets the deleted groups list.
	 * 
	 * @return the deleted groups list
	 */
	public Map<String,ChargebackGroup> getDeletedGroupsList() {
		return allDeletedGroups;
	}
}
