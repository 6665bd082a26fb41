/* Stand-in for the test client's main class (com.ibm.etools.utc.UTC), which can't be had here: its
   trace, written to java.util.logging. */
package com.ibm.etools.utc;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class UTC {
    private static final Logger LOG = Logger.getLogger("com.ibm.etools.utc");

    private UTC() {
    }

    public static void log(String message) {
        LOG.fine(message);
    }

    public static void log(String message, Throwable t) {
        LOG.log(Level.WARNING, message, t);
    }
}
