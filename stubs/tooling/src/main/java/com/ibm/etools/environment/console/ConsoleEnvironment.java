/* Stand-in for the tools' console environment, which can't be had here: a console command's texts,
   log, progress and status monitors and resource manager. */
package com.ibm.etools.environment.console;

import com.ibm.etools.environment.common.Environment;
import com.ibm.etools.environment.common.StatusMonitor;
import com.ibm.etools.environment.resource.ResourceManager;

import java.util.ResourceBundle;

public class ConsoleEnvironment implements Environment {
    private final StatusMonitor statusMonitor;
    private final ResourceManager resourceManager;

    public ConsoleEnvironment(ResourceBundle bundle, Object log, Object progressMonitor, StatusMonitor statusMonitor,
            ResourceManager resourceManager) {
        this.statusMonitor = statusMonitor;
        this.resourceManager = resourceManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public StatusMonitor getStatusMonitor() {
        return statusMonitor;
    }
}
