package com.ibm.rcl.reporting.exceptions;

// End of Imports

/**
 *  This user-defined exception can be used to present exceptions that are a 
 *  result of some ART condition (or logic expectations).
 */
public class ARTException extends Exception {

	private static final long serialVersionUID = -6968693679918730156L;


	/**
	 *  Default Constructor.
	 */
	public ARTException () {
		super ();
	}// Default Constructor


	/**
	 * Constructor with a single stand-alone message parameter defining the exception.
	 * <p>
	 * Other messages from Java <code>Exception()</code> class is ignored
	 * @param arg0 is the text of the exception itself
	 */
	public ARTException (final String arg0) {
		super (arg0);
	}// Constructor with only a single parameter


	/**
	 * Chains the Java <code>Exception()</code> message to this class's message.
	 * @param arg0 The Java's <code>Exception()</code> message.
	 */
	public ARTException (final Throwable arg0) {
		super (arg0);
	}// Constructor that chains messages between Java Exception message and user's exception message.


	/**
	 * Chains both this class's <code>ARTException()</code> along with Java <code>Exception()</code> class
	 * @param arg0 is the text of the exception itself
	 * @param arg1 is the Java's message passed to the calling method.
	 */
	public ARTException (final String arg0, final Throwable arg1) {
		super (arg0, arg1);
	}// Contructor that chains both the Exception messages along with this user's exception message


}// ARTException class
