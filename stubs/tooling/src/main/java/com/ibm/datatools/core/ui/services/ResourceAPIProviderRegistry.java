/* Stand-in for the data tools' ResourceAPIProviderRegistry, which can't be had here: the IResourceAPIProviders registered per element
   class (none is registered here: null). */
package com.ibm.datatools.core.ui.services;

import org.eclipse.emf.ecore.EClass;

public final class ResourceAPIProviderRegistry {
    public static final ResourceAPIProviderRegistry INSTANCE = new ResourceAPIProviderRegistry();

    private ResourceAPIProviderRegistry() {
    }

    public IResourceAPIProvider getProvider(EClass eClass) {
        return null;
    }
}
