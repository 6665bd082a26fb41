/* Stand-in for the tools' console status monitor, which can't be had here: prints each status's
   message, errors to standard error and the rest to standard out. */
package com.ibm.etools.environment.console;

import com.ibm.etools.environment.common.Status;
import com.ibm.etools.environment.common.StatusMonitor;

public class ConsoleStatusMonitor implements StatusMonitor {
    public void reportStatus(Status status) {
        if (status.getMessage() == null)
            return;
        if (status.getSeverity() >= Status.ERROR)
            System.err.println(status.getMessage());
        else
            System.out.println(status.getMessage());
    }
}
