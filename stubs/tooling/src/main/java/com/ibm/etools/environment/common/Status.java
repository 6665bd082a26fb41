/* Stand-in for the tools' environment framework status (com.ibm.etools.environment), which can't
   be had here: a message, a severity and the exception behind it, if any. */
package com.ibm.etools.environment.common;

public interface Status {
    int OK = 0;
    int ERROR = 4;

    String getMessage();

    int getSeverity();

    Throwable getThrowable();
}
