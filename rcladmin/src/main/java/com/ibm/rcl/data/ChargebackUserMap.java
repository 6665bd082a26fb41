/*
 * Keeps one process-wide map from chargeback user keys to integer database IDs, created lazily by
 * getInstance and filled through insert. Lookups return -1 instead of null when a key is absent.
 */
package com.ibm.rcl.data;

import java.util.HashMap;

public class ChargebackUserMap extends LicenseDataMap
{
	public int size() {
		return _internalMap.size();
	}
	public void clear() {
		_internalMap.clear();
	}
	public static ChargebackUserMap instanceChargebackUserMap=null;
	public static ChargebackUserMap getInstance()
	{
		if (instanceChargebackUserMap == null)
			instanceChargebackUserMap = new ChargebackUserMap();
		return instanceChargebackUserMap;
	}	
	private HashMap<String,Integer> _internalMap = new HashMap<String,Integer>();
	private ChargebackUserMap()
	{
		
	}
	public void insert(ChargebackUser fact,Integer value)
	{
		_internalMap.put(fact.getKeyForMap(), value);
	}
	public void insert(String key,Integer value)
	{
		_internalMap.put(key,value); 
	}
	/**
	 * Looks up by the fact's user name, not by getKeyForMap, so it only finds entries whose key
	 * equals that name; a non-ChargebackUser argument fails the cast and also yields -1.
	 */
	public Integer getID(LicenseData ld)
	{
		try
		{
			ChargebackUser f =(ChargebackUser)ld;
			String key = f.getUserName();
			Integer id = _internalMap.get(key);
			return id == null ? -1 : id;
		}
		catch (Exception e)
		{
			return -1;
		}
	}
	public Integer getID(String key)
	{
		Integer id = _internalMap.get(key);
		return id == null ? -1 : id;
	}
}
