package com.ibm.rcl.reporting.chargeback.groupmanagement;

/**
This exception is thrown when no users are found in a group.
 */
public class NoUsersException extends ARTGroupManagementException {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Instantiates a new NoUsersException with the given message.
	 * @param message The message associated with the exception
	 */
	public NoUsersException(String message) {
		super(message, NoUsersException.class.toString(), null);
	}
	
}
