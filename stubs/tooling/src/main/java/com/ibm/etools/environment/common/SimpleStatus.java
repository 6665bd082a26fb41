/* Stand-in for the tools' environment framework status (com.ibm.etools.environment), which can't
   be had here: a message, a severity and the exception behind it, if any. */
package com.ibm.etools.environment.common;

public class SimpleStatus implements Status {
    private final String message;
    private final int severity;
    private final Throwable throwable;

    public SimpleStatus(String id, String message, int severity) {
        this(id, message, severity, null);
    }

    public SimpleStatus(String id, String message, int severity, Throwable throwable) {
        this.message = message;
        this.severity = severity;
        this.throwable = throwable;
    }

    public String getMessage() {
        return message;
    }

    public int getSeverity() {
        return severity;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public String toString() {
        return message;
    }
}
