/* Stand-in for the tools' environment framework (com.ibm.etools.environment), which can't be had
   here: a task's access to resources and to its status monitor. */
package com.ibm.etools.environment.common;

import com.ibm.etools.environment.resource.ResourceManager;

public interface Environment {
    ResourceManager getResourceManager();

    StatusMonitor getStatusMonitor();
}
