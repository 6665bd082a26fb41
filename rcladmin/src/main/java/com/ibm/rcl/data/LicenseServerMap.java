/*
 * A lazily created singleton that keeps license server keys in a list. getID returns 1 for a key
 * inserted earlier and -1 otherwise, so callers test for a value above zero.
 */
package com.ibm.rcl.data;

import java.util.ArrayList;
import java.util.List;

public class LicenseServerMap extends LicenseDataMap {

	public static LicenseServerMap instanceLicServerMap = null;
	private List<String> _internalMap = new ArrayList<String>();

	private LicenseServerMap() {
	}

	public int size() {
		return _internalMap.size();
	}

	public void clear() {
		_internalMap.clear();
	}

	public static LicenseServerMap getInstance() {
		if (instanceLicServerMap == null) {
			instanceLicServerMap = new LicenseServerMap();
		}
		return instanceLicServerMap;
	}

	public void insert(String key) {
		_internalMap.add(key);
	}

	/**
	 * The value is ignored and only the key is stored. Duplicate keys are added again.
	 */
	public void insert(String key, Integer value) {
		_internalMap.add(key);
	}
	
	public Integer getID(LicenseData ld) {
		return -1;
	}
	
	public Integer getID(String key){
		return _internalMap.contains(key) ? 1 : -1;
	}
}
