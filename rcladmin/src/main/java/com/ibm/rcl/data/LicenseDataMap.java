/*
 * Common lookup and insert contract for the singleton ID maps.
 */
package com.ibm.rcl.data;

public abstract class LicenseDataMap {

	public abstract Integer getID(LicenseData ld);
	public abstract Integer getID(String key);
	public abstract void insert(String key,Integer id);
}
