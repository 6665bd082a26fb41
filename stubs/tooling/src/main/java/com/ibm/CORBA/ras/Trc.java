/* Stand-in for the ORB's trace facility, which can't be had here: the members the ORB classes of
   tooling call, written to java.util.logging (logger "com.ibm.CORBA", trace at FINE). */
package com.ibm.CORBA.ras;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class Trc {
    private static final Logger LOG = Logger.getLogger("com.ibm.CORBA");

    private Trc() {
    }

    public static boolean enabled() {
        return LOG.isLoggable(Level.FINE);
    }

    /** Joins the parts; the last two are the class and the probe point. */
    public static void info(String... parts) {
        if (enabled()) {
            LOG.fine(String.join("", parts));
        }
    }

    public static String str(int value) {
        return Integer.toString(value);
    }

    public static void ffdc(Throwable t, String className, String probe) {
        LOG.log(Level.WARNING, className + " " + probe, t);
    }
}
