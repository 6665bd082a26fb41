/* Stand-in for the SIP tools plug-in class (SIPToolsPlugin), which can't be had here: its trace switches
   and static message helpers, which write to java.util.logging. */
package com.ibm.siptools.plugin;

import java.util.logging.Level;

public final class SIPToolsPlugin {
    private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger("com.ibm.siptools.plugin");

    public static boolean error = true;
    public static boolean warn = Boolean.getBoolean("siptools.trace");
    public static boolean info = Boolean.getBoolean("siptools.trace");
    public static boolean debug = Boolean.getBoolean("siptools.trace");

    private static com.ibm.siptools.common.plugin.Logger logger;

    private SIPToolsPlugin() {
    }

    public static com.ibm.siptools.common.plugin.Logger getLocalLogger() {
        if (logger == null)
            logger = new com.ibm.siptools.common.plugin.Logger(null);
        return logger;
    }

    public static void ErrorMessage(String msg, Exception e) {
        if (error)
            LOG.log(Level.SEVERE, msg, e);
    }

    public static void WarningMessage(String msg, Exception e) {
        if (warn)
            LOG.log(Level.WARNING, msg, e);
    }

    public static void InfoMessage(String msg) {
        if (info)
            LOG.info(msg);
    }

    public static void DebugMessage(String msg) {
        if (debug)
            LOG.fine(msg);
    }
}
