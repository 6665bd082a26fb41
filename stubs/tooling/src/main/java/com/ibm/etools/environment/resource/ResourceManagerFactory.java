/* Stand-in for the tools' environment framework resource manager registry, which can't be had here:
   the resource manager for each URL scheme. */
package com.ibm.etools.environment.resource;

public interface ResourceManagerFactory {
    void register(String scheme, ResourceManager resourceManager);
}
