package com.ibm.wsdk.tools.tasks.console;

/**
 * Ends a console task with a message for the user; unchecked, so any step of a task can end it.
 */
public class WSDKException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public WSDKException(String message) {
		super(message);
	}
}
