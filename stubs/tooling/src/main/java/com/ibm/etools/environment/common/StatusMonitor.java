/* Stand-in for the tools' environment framework status monitor (com.ibm.etools.environment),
   which can't be had here: where a task reports what went wrong. */
package com.ibm.etools.environment.common;

public interface StatusMonitor {
    void reportStatus(Status status);
}
