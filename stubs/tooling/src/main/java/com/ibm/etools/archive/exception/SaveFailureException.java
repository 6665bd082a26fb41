/* Stand-in for the application server's J2EE archive framework, which can't be had here: a failure of the archive operation its name says (unchecked). */
package com.ibm.etools.archive.exception;

public class SaveFailureException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public SaveFailureException(String message) {
        super(message);
    }
}
