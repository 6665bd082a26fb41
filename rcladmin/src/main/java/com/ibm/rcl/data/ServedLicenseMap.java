/*
 * Lazily created single instance that maps string keys to integer ids and returns -1 for any
 * lookup that misses or throws. Entries come from insert, either with a ready key or with a
 * LicenseServerFeatureSupportFact whose getKeyForMap supplies the key. String lookups pass the key
 * through LicenseServerFeatureSupportFact.removeSplChar first.
 */
package com.ibm.rcl.data;

import java.util.HashMap;

public class ServedLicenseMap extends LicenseDataMap {
	public static ServedLicenseMap instanceServedLicenseMap = null;

	private ServedLicenseMap() {

	}

	public void clear() {
		_internalMap.clear();
	}

	public static ServedLicenseMap getInstance() {
		if (instanceServedLicenseMap == null)
			instanceServedLicenseMap = new ServedLicenseMap();
		return instanceServedLicenseMap;
	}

	public int size() {
		return _internalMap.size();
	}

	public void insert(LicenseServerFeatureSupportFact fact, Integer value) {
		_internalMap.put(fact.getKeyForMap(), value);
	}

	@Override
	public void insert(String key, Integer value) {
		_internalMap.put(key, value);
	}

	/**
	 * Any exception from getKeyForMap, including one from a null argument, is swallowed and
	 * reported as -1, the same as a missing key.
	 */
	@Override
	public Integer getID(LicenseData ld) {
		try {
			Integer id = _internalMap.get(ld.getKeyForMap());
			return id == null ? -1 : id;
		} catch (Exception e) {
		}
		return -1;
	}

	@Override
	public Integer getID(String key) {
		try {
			Integer id = _internalMap.get(LicenseServerFeatureSupportFact.removeSplChar(key));
			return id == null ? -1 : id;
		} catch (Exception e) {
		}
		return -1;
	}

	private HashMap<String, Integer> _internalMap = new HashMap<String, Integer>();
}
