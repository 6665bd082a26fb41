/* Stand-in for the data tools' UI logger, which can't be had here: logs a caught exception with
   the class that caught it, when the debug option is on (to java.util.logging). */
package com.ibm.datatools.core.internal.ui.util.logging;

import java.util.logging.Level;

public final class Logger {
    private Logger() {
    }

    public static void log(Object source, Throwable t, boolean enabled) {
        if (enabled)
            java.util.logging.Logger.getLogger(source.getClass().getName()).log(Level.WARNING, t.getMessage(), t);
    }
}
