/*
 * Keeps a lazily created, process-wide map from chargeback group keys to their generated database
 * IDs. ChargebackGroup.callback fills it and group actions read it.
 */
package com.ibm.rcl.data;

import java.util.HashMap;

public class ChargebackGroupMap extends LicenseDataMap{
	public static ChargebackGroupMap instanceChargebackGroupMap = null;
	private HashMap<String, Integer> _internalMap;

	private ChargebackGroupMap() {
		_internalMap = new HashMap<String, Integer>();
	}

	public int size() {
		return _internalMap.size();
	}
	
	public void clear() {
		_internalMap.clear();
	}
	
	public static ChargebackGroupMap getInstance() {
		if (instanceChargebackGroupMap == null) {
			instanceChargebackGroupMap = new ChargebackGroupMap();
		}
		return instanceChargebackGroupMap;
	}

	/**
	 * Uses the group's key, so a second group with the same key overwrites the first one's ID.
	 */
	public void insert(ChargebackGroup fact, Integer value) {
		_internalMap.put(fact.getKeyForMap(), value);
	}
	
	public void insert(String key, Integer value) {
		_internalMap.put(key, value);
	}
	
	/**
	 * Returns -1 for an unknown key or for any argument that is not a ChargebackGroup, since the
	 * cast failure is caught.
	 */
	public Integer getID(LicenseData ld) {
		try {
			ChargebackGroup f = (ChargebackGroup) ld;
			Integer id = _internalMap.get(f.getKeyForMap());
			return (id == null ? -1 : id);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Returns -1 for a key not in the map, including a null key.
	 */
	public Integer getID(String key) {
		Integer id = _internalMap.get(key);
		return (id == null ? -1 : id);
	}
}
