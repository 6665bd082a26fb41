/*
 * Keeps a lazily created, process-wide map from group-action keys to their generated database IDs.
 * ChargebackGroupAction.callback fills it and ChargebackGroupActionDetails reads it.
 */
package com.ibm.rcl.data;

import java.util.HashMap;

public class ChargebackGroupActionMap extends LicenseDataMap {
	public static ChargebackGroupActionMap instanceChargebackActionGroupMap = null;
	private HashMap<String, Integer> _internalMap;

	private ChargebackGroupActionMap() {
		_internalMap = new HashMap<String, Integer>();
	}

	public int size() {
		return _internalMap.size();
	}
	
	public void clear() {
		_internalMap.clear();
	}
	
	public static ChargebackGroupActionMap getInstance() {
		if (instanceChargebackActionGroupMap == null) {
			instanceChargebackActionGroupMap = new ChargebackGroupActionMap();
		}
		return instanceChargebackActionGroupMap;
	}

	/**
	 * Inserting a key that already exists replaces its earlier ID.
	 */
	public void insert(ChargebackGroupAction fact, Integer value) {
		_internalMap.put(fact.getKeyForMap(), value);
	}
	
	public void insert(String key, Integer value) {
		_internalMap.put(key, value);
	}
	
	/**
	 * Returns -1 when the key is absent, and also when the argument is not a
	 * ChargebackGroupAction, because the failed cast is caught.
	 */
	public Integer getID(LicenseData ld) {
		try {
			ChargebackGroupAction f = (ChargebackGroupAction) ld;
			Integer id = _internalMap.get(f.getKeyForMap());
			return (id == null ? -1 : id);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Returns -1 rather than null for an unknown key, so callers can test for a value of zero or
	 * below.
	 */
	public Integer getID(String key) {
		Integer id = _internalMap.get(key);
		return (id == null ? -1 : id);
	}
}
