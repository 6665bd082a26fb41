package com.ibm.rcl.client.admin.core.exception;

/*
 * Exception for failures in the native (JNI) borrow layer
 */
public class BorrowJNIException extends Exception{

	private static final long serialVersionUID = 1L;

	/**
	 * The constructor never passes the message to Exception, so getMessage returns this field
	 * instead of the inherited one.
	 */
	private String strErrorMessage = null;

	/** Creates new BorrowJNIException with string error message as exception message */
	public BorrowJNIException(String strErrorMessage) {
		this.strErrorMessage = strErrorMessage;
	}

	/**
	 * @return error message given to this exception at creating stage, i.e. not JDK original
	 */
	@Override
	public String getMessage(){
		return strErrorMessage;
	}
}
