/*
 * SAXException that carries an integer status code, 0 by default, and a status message, empty by
 * default, both set only through the constructors.
 */
package com.ibm.rcl.datamigration;

import org.xml.sax.SAXException;

public class MigrationSAXException extends SAXException {
	private static final long serialVersionUID = 4816879159450744335L;
	int statusCode = 0;
	String statusMessage = "";
	public int getStatusCode() {
		return statusCode;
	}
	public String getStatusMessage() {
		return statusMessage;
	}
	public MigrationSAXException() {
		super();
	}
	public MigrationSAXException(int statCode) {
		super();
		this.statusCode = statCode;
	}
	public MigrationSAXException(int statCode, String statusMessage) {
		super();
		this.statusCode = statCode;
		this.statusMessage = statusMessage;
	}
	@Override
	public String toString() {
		// Gives the class name, the status code and the message, for example "... status code=3.
		// text".
		return this.getClass().getCanonicalName() + " status code=" + this.statusCode + ". " + this.statusMessage;
	}
}
