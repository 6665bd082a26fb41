/*
 * Base for every license fact: subclass constructors set fact_Type, which LicenseDataContainer.add
 * uses to pick the list a fact joins.
 */
package com.ibm.rcl.data;

public abstract class LicenseData implements LicenseDataIF {
	public enum factType {
		FEATURE, SERVER, SERVED, USERHOST, PRODUCT_FACT, USER_FACT, GROUP_FACT,GROUPACTION_FACT , GROUP_USER_FACT, GROUPACTION_DETAILS_FACT
	}

	protected factType fact_Type;

	public factType getFactType() {
		return fact_Type;
	}

	private int derbyIndex;

	public int getDerbyIndex() {
		return derbyIndex;
	}

	public void setDerbyIndex(int derbyIndex) {
		this.derbyIndex = derbyIndex;
	}
}
