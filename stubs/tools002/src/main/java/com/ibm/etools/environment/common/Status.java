/* Stand-in for the tools' environment framework status (com.ibm.etools.environment), which can't
   be had here: an id, a message, a severity and the exception behind it, if any. */
package com.ibm.etools.environment.common;

public interface Status {
    int OK = 0;
    int INFO = 1;
    int WARNING = 2;
    int ERROR = 4;

    String getId();

    String getMessage();

    int getSeverity();

    Throwable getThrowable();
}
