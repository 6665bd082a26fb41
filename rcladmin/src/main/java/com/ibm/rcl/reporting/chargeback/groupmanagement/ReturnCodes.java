package com.ibm.rcl.reporting.chargeback.groupmanagement;

/**
 * The Enum ReturnCodes stores the return codes of the various actions performed by the user.
 */
public enum ReturnCodes {

	/** The success code. */
	SUCCESS, /** The fail code. */
	FAILED;

} // End of ReturnCodes
