/* Stand-in for the tools' environment framework status (com.ibm.etools.environment), which can't
   be had here: an id, a message and a severity. */
package com.ibm.etools.environment.common;

public class SimpleStatus implements Status {
    private final String id;
    private final String message;
    private final int severity;

    public SimpleStatus(String id, String message, int severity) {
        this.id = id;
        this.message = message;
        this.severity = severity;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public int getSeverity() {
        return severity;
    }

    public String toString() {
        return message;
    }
}
