/*
 * Holds two lists, served licenses and user-host pairs, behind a lazily created singleton. The
 * lists are static, so every caller shares them. The getters hand back the live lists, not copies,
 * so callers add and remove entries in place.
 */
package com.ibm.icl.database.entities;

import java.util.ArrayList;
import java.util.List;

public class DatabaseEntityManager
{
	private DatabaseEntityManager()
	{
		
	}

	public static DatabaseEntityManager getInstance()
	{
		if(null == st_DatabaseEntityManager)
			st_DatabaseEntityManager = new DatabaseEntityManager();
		return st_DatabaseEntityManager;
	}

	public List<ServedLicense> getListOfServedLicenses()
	{
		return listOfServedLicenses;
	}
	
	public List<UserHost> getListOfUserHost()
	{
		return listOfUserHost;
	}
	
	private static List<ServedLicense> listOfServedLicenses = new ArrayList<ServedLicense>();
	
	private static List<UserHost> listOfUserHost = new ArrayList<UserHost>();
	
	private static DatabaseEntityManager st_DatabaseEntityManager=null;
	

}
