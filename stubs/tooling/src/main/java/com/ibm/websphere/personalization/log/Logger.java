/* Stand-in for the personalization runtime's logger, which can't be had here: the debug and error
   calls tooling makes, over java.util.logging. */
package com.ibm.websphere.personalization.log;

import java.util.logging.Level;

public class Logger {
    private final java.util.logging.Logger log;

    Logger(java.util.logging.Logger log) {
        this.log = log;
    }

    public void debug(String method, String text) {
        log.fine(method + ": " + text);
    }

    public void error(String className, String method, String text, Throwable t) {
        log.log(Level.SEVERE, className + "." + method + ": " + text, t);
    }
}
