/* Stand-in for the data tools' ResourceAPIProviderRegistry, which can't be had here: the IResourceAPIProviders registered per element
   class; an element's class, or else the nearest of its supertypes, picks one (null when none). */
package com.ibm.datatools.core.ui.services;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;

public final class ResourceAPIProviderRegistry {
    public static final ResourceAPIProviderRegistry INSTANCE = new ResourceAPIProviderRegistry();
    private final Map<EClass, IResourceAPIProvider> providers = new HashMap<>();

    private ResourceAPIProviderRegistry() {
    }

    public void register(EClass eClass, IResourceAPIProvider provider) {
        providers.put(eClass, provider);
    }

    public IResourceAPIProvider getProvider(EClass eClass) {
        IResourceAPIProvider provider = providers.get(eClass);
        if (provider != null)
            return provider;
        for (EClass superType : eClass.getEAllSuperTypes())
            if (providers.containsKey(superType))
                return providers.get(superType);
        return null;
    }
}
