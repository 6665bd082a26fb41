/* Stand-in for the ORB's RAS entry point, which can't be had here: the trace switch and the trace
   logger the ORB classes of tooling call, written to java.util.logging (logger "com.ibm.CORBA.ras"). */
package com.ibm.CORBA.ras;

import java.util.logging.Level;

public final class ORBRas {
    public static boolean isTrcLogging = java.util.logging.Logger.getLogger("com.ibm.CORBA.ras").isLoggable(Level.FINER);

    public static final TrcLogger orbTrcLogger = new TrcLogger();

    private ORBRas() {
    }

    public static final class TrcLogger {
        private final java.util.logging.Logger log = java.util.logging.Logger.getLogger("com.ibm.CORBA.ras");

        public void entry(long type, Object obj, String method, Object... params) {
            log.log(Level.FINER, "{0} {1} entry {2}", new Object[] {name(obj), method, java.util.Arrays.toString(params)});
        }

        public void exit(long type, Object obj, String method, Object... result) {
            log.log(Level.FINER, "{0} {1} exit {2}", new Object[] {name(obj), method, java.util.Arrays.toString(result)});
        }

        public void trace(long type, Object obj, String method, String text) {
            log.log(Level.FINER, name(obj) + " " + method + " " + text);
        }

        public void trace(long type, Object obj, String method, String text, Throwable t) {
            log.log(Level.FINER, name(obj) + " " + method + " " + text, t);
        }

        public void exception(long type, Object obj, String method, Throwable t) {
            log.log(Level.WARNING, name(obj) + " " + method, t);
        }

        private static String name(Object obj) {
            return obj == null ? "" : obj.getClass().getName();
        }
    }
}
