/*
 * Record kinds that parseArrayString accepts; each name must match a JSON TYPE value exactly.
 */
package com.ibm.rcl.data.pull;

public enum LicenseUserFactType {
	LICENSE,
	LICENSE_SERVER,
	SERVED_LICENSE,
	USERHOST,
	PRODUCT_FACT,
	USER_FACT
}
