/*
 * Lazily created single instance that maps user-host keys to integer ids, filled by
 * UserHost.callback, and returns -1 for misses.
 */
package com.ibm.rcl.data;

import java.util.HashMap;

public class UserHostMap extends LicenseDataMap {
	public static UserHostMap instanceUserHostMap = null;

	private UserHostMap() {

	}

	public void clear() {
		_internalMap.clear();
	}

	public static UserHostMap getInstance() {
		if (instanceUserHostMap == null)
			instanceUserHostMap = new UserHostMap();
		return instanceUserHostMap;
	}

	public int size() {
		return _internalMap.size();
	}

	public void insert(UserHost fact, Integer value) {
		_internalMap.put(fact.getKeyForMap(), value);
	}

	@Override
	public void insert(String key, Integer value) {
		_internalMap.put(key, value);
	}

	@Override
	public Integer getID(LicenseData ld) {
		try {
			// Rebuilds the key inline in the same "user-host" form as UserHost.getKeyForMap. A
			// non-UserHost argument throws ClassCastException and a null one throws
			// NullPointerException; both are caught and reported as -1.
			UserHost fact = (UserHost) ld;
			String key = fact.getUserName() + "-" + fact.getHostName();
			Integer id = _internalMap.get(key);
			return id == null ? -1 : id;
		} catch (Exception e) {
		}
		return -1;
	}

	@Override
	public Integer getID(String key) {
		try {
			Integer id = _internalMap.get(key);
			return id == null ? -1 : id;
		} catch (Exception e) {
		}
		return -1;
	}

	private HashMap<String, Integer> _internalMap = new HashMap<String, Integer>();
}
