package com.ibm.rcl.serverAdmin.exception;

/**
 * Thrown when the importing of a license file fails because reading the file timed out 
 */
public class LicenseFileReadTimedOutException extends Exception
{
	/**
	 * Fixed serial version, so serialized instances stay compatible while the class is unchanged.
	 */
	private static final long serialVersionUID = 1L;
}
