package com.ibm.rcl.client.admin.core;

/**
 * class to hold status string indicating success or failure of the operation
 * 
 */
public class BorrowStatus {

	private String errmsg;
	private String[] featureErrorStrings;
	

	public String getErrmsg() {
		return errmsg;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}

	/**
	 * Entries after the first feature that failed stay null, because Product.borrow stops filling
	 * this array there.
	 */
	public String[] getFeatureErrorCodes() {
		return featureErrorStrings;
	}

	public void setFeatureErrorCodes(String[] featureErrorStrings) {
		this.featureErrorStrings = featureErrorStrings;
	}
	
}
