/* Stand-in for the data tools' MappingProviderRegistry, which can't be had here: the IMappingProviders registered per element
   class; an element's class, or else the nearest of its supertypes, picks one (null when none). */
package com.ibm.datatools.core.ui.services;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;

public final class MappingProviderRegistry {
    public static final MappingProviderRegistry INSTANCE = new MappingProviderRegistry();
    private final Map<EClass, IMappingProvider> providers = new HashMap<>();

    private MappingProviderRegistry() {
    }

    public void register(EClass eClass, IMappingProvider provider) {
        providers.put(eClass, provider);
    }

    public IMappingProvider getProvider(EClass eClass) {
        IMappingProvider provider = providers.get(eClass);
        if (provider != null)
            return provider;
        for (EClass superType : eClass.getEAllSuperTypes())
            if (providers.containsKey(superType))
                return providers.get(superType);
        return null;
    }
}
