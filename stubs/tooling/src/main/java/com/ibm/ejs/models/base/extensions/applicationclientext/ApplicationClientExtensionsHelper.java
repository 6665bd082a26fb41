/* Stand-in for the application server's bindings and extensions model, which can't be had here: the extensions of a deployment descriptor, made on first request. */
package com.ibm.ejs.models.base.extensions.applicationclientext;

import com.ibm.etools.client.ApplicationClient;

import java.util.Map;
import java.util.WeakHashMap;

public final class ApplicationClientExtensionsHelper {
    private static final Map<ApplicationClient, ApplicationClientExtension> MADE = new WeakHashMap<ApplicationClient, ApplicationClientExtension>();

    private ApplicationClientExtensionsHelper() {
    }

    public static ApplicationClientExtension getApplicationClientExtension(ApplicationClient descriptor) {
        return MADE.computeIfAbsent(descriptor, d -> new ApplicationClientExtension());
    }
}
