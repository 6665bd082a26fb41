package com.ibm.rcl.client.admin.core.exception;

/*
 * signals that no applications have been found installed
 */
public class BorrowNoApplicationsInstalledException extends Exception{

	private static final long serialVersionUID = 1L;

	/**
	 * The message is stored here rather than handed to Exception, and getMessage returns exactly
	 * this field.
	 */
	private String strErrorMessage = null;

	/** Creates new BorrowNoApplicationsInstalledException with string error message as exception message */
	public BorrowNoApplicationsInstalledException(String strErrorMessage) {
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
