/* Stand-in for the SIP tools' common logger, which can't be had here: writes to the plug-in's log
   when it runs in the framework, else to java.util.logging. */
package com.ibm.siptools.common.plugin;

import java.util.logging.Level;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

public class Logger {
    private final Plugin plugin;
    private final java.util.logging.Logger fallback;

    public Logger(Plugin plugin) {
        this.plugin = plugin;
        this.fallback = java.util.logging.Logger.getLogger(plugin == null ? "siptools" : plugin.getClass().getName());
    }

    public void info(String message) {
        log(IStatus.INFO, message, null);
    }

    public void error(String message, Throwable t) {
        log(IStatus.ERROR, message, t);
    }

    private void log(int severity, String message, Throwable t) {
        if (plugin != null && plugin.getBundle() != null) {
            plugin.getLog().log(new Status(severity, plugin.getBundle().getSymbolicName(), message, t));
        } else {
            fallback.log(severity == IStatus.ERROR ? Level.SEVERE : Level.INFO, message, t);
        }
    }
}
