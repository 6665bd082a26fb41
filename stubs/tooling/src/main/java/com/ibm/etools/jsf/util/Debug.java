/* Stand-in for the JSF tools' debug trace, which can't be had here: trace lines go to
   java.util.logging (logger "com.ibm.etools.jsf.util", at FINE). */
package com.ibm.etools.jsf.util;

import java.util.logging.Logger;

public final class Debug {
    private static final Logger LOG = Logger.getLogger("com.ibm.etools.jsf.util");

    private Debug() {
    }

    public static void trace(String text) {
        LOG.fine(text);
    }

    public static void trace(String text, String option) {
        LOG.fine("[" + option + "] " + text);
    }
}
