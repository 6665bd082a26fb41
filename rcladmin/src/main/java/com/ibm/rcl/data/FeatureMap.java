/*
 * Process-wide, lazily created map from normalized feature-name#type keys to feature database IDs,
 * filled by FeatureFact.callback; missing keys read back as -1.
 */
package com.ibm.rcl.data;

import java.util.HashMap;

public class FeatureMap extends LicenseDataMap {
	public int size() {
		return _internalMap.size();
	}

	public void clear() {
		_internalMap.clear();
	}

	public static FeatureMap instanceFeatureMap = null;

	public static FeatureMap getInstance() {
		if (instanceFeatureMap == null)
			instanceFeatureMap = new FeatureMap();
		return instanceFeatureMap;
	}

	private HashMap<String, Integer> _internalMap = new HashMap<String, Integer>();

	private FeatureMap() {

	}

	public void insert(FeatureFact fact, Integer value) {
		_internalMap.put(fact.getKeyForMap(), value);
	}

	/**
	 * Normalizes the key with removeSplChar, whereas getID(String) looks keys up unchanged, so
	 * lookup keys must already be normalized to match.
	 */
	public void insert(String key, Integer value) {
		_internalMap.put(FeatureFact.removeSplChar(key), value);
	}

	/**
	 * Rebuilds the same key as FeatureFact.getKeyForMap; a non-FeatureFact argument fails the cast
	 * and yields -1.
	 */
	public Integer getID(LicenseData ld) {
		try {
			FeatureFact f = (FeatureFact) ld;
			String key = FeatureFact.removeSplChar(f.getFeatureName()) + "#" + f.getFeatureType();
			Integer id = _internalMap.get(key);
			return id == null ? -1 : id;
		} catch (Exception e) {
			return -1;
		}
	}

	public Integer getID(String key) {
		try {
			Integer id = _internalMap.get(key);
			return id == null ? -1 : id;
		} catch (Exception e) {
			return -1;
		}
	}

}
