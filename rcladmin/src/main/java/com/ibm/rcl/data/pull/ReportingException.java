/*
 * Exception for reporting failures that extends ARTException; each of the four constructors passes
 * its message, its cause or both to the matching superclass constructor.
 */
package com.ibm.rcl.data.pull;

import com.ibm.rcl.reporting.exceptions.ARTException;

public class ReportingException extends ARTException {
	private static final long serialVersionUID = -3914359633516870813L;

public ReportingException() {
    super();
  }

  public ReportingException(final String message) {
    super(message);
  }

  public ReportingException(final Throwable cause) {
    super(cause);
  }

  public ReportingException(final String message, final Throwable cause) {
    super(message, cause);
  }
}
