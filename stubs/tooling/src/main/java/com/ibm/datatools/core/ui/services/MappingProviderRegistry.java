/* Stand-in for the data tools' MappingProviderRegistry, which can't be had here: the IMappingProviders registered per element
   class (none is registered here: null). */
package com.ibm.datatools.core.ui.services;

import org.eclipse.emf.ecore.EClass;

public final class MappingProviderRegistry {
    public static final MappingProviderRegistry INSTANCE = new MappingProviderRegistry();

    private MappingProviderRegistry() {
    }

    public IMappingProvider getProvider(EClass eClass) {
        return null;
    }
}
