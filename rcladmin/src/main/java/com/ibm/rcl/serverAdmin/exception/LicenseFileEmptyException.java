package com.ibm.rcl.serverAdmin.exception;

/**
 * Thrown when the importing of a license file fails because the file is empty 
 */
public class LicenseFileEmptyException extends Exception 
{
	/**
	 * Fixed serial version, so serialized instances stay compatible while the class is unchanged.
	 */
	private static final long serialVersionUID = 1L;
	
	
}
