/*
 * Lazily created single instance that maps user and host pairs to integer ids. It uses "#" as the
 * separator rather than the "-" that UserHostMap uses, so "u1" and "h1" give "u1#h1".
 */
package com.ibm.rcl.data;

import java.util.HashMap;

public class UserMap {
	public static UserMap instanceUserMap = null;

	private UserMap() {

	}

	public static UserMap getInstance() {
		if (instanceUserMap == null)
			instanceUserMap = new UserMap();
		return instanceUserMap;
	}

	public void insert(UserHost fact, Integer value) {
		String key = fact.getUserName() + "#" + fact.getHostName();
		_internalMap.put(key, value);
	}

	public void insert(String key, Integer value) {
		_internalMap.put(key, value);
	}

	public Integer getID(UserHost fact) {
		String key = fact.getUserName() + "#" + fact.getHostName();
		// Unlike the other maps, a miss here returns null rather than -1.
		return _internalMap.get(key);
	}

	public Integer getID(String key) {
		return _internalMap.get(key);
	}

	private HashMap<String, Integer> _internalMap = new HashMap<String, Integer>();
}
