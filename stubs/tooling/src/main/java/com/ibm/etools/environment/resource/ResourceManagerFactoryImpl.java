/* Stand-in for the tools' environment framework resource manager registry, which can't be had here:
   the one registry of the process. */
package com.ibm.etools.environment.resource;

import java.util.HashMap;
import java.util.Map;

public class ResourceManagerFactoryImpl implements ResourceManagerFactory {
    private static final ResourceManagerFactoryImpl INSTANCE = new ResourceManagerFactoryImpl();
    private final Map<String, ResourceManager> managers = new HashMap<String, ResourceManager>();

    public static ResourceManagerFactory getInstance() {
        return INSTANCE;
    }

    public synchronized void register(String scheme, ResourceManager resourceManager) {
        managers.put(scheme, resourceManager);
    }
}
