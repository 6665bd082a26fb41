/* Stand-in for the data tools' UI plug-in class (com.ibm.datatools.core.ui), which can't be had
   here: the shared instance, its log and the workbench. */
package com.ibm.datatools.core.ui.plugin;

import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class DMPlugin extends AbstractUIPlugin {
    public static final String PLUGIN_ID = "com.ibm.datatools.core.ui";
    private static DMPlugin plugin;

    public DMPlugin() {
        plugin = this;
    }

    public static DMPlugin getDefault() {
        if (plugin == null)
            new DMPlugin();
        return plugin;
    }

    public void writeLog(int severity, int code, String message, Throwable exception) {
        getLog().log(new Status(severity, PLUGIN_ID, code, message, exception));
    }
}
