/* Stand-in for the process engine's trace log, which can't be had here: the trace switch and the
   trace call the query API exceptions of tooling make, written to java.util.logging
   (logger "com.ibm.bpe", at FINE). */
package com.ibm.bpe.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class TraceLog {
    private static final Logger LOG = Logger.getLogger("com.ibm.bpe");

    public static boolean isTracing = LOG.isLoggable(Level.FINE);

    private TraceLog() {
    }

    public static void trace(int type, String text) {
        LOG.fine(text);
    }
}
