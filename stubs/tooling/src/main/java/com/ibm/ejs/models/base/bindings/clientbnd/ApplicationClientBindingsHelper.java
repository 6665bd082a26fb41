/* Stand-in for the application server's bindings and extensions model, which can't be had here: the bindings of a deployment descriptor, made on first request. */
package com.ibm.ejs.models.base.bindings.clientbnd;

import com.ibm.etools.client.ApplicationClient;

import java.util.Map;
import java.util.WeakHashMap;

public final class ApplicationClientBindingsHelper {
    private static final Map<ApplicationClient, ApplicationClientBinding> MADE = new WeakHashMap<ApplicationClient, ApplicationClientBinding>();

    private ApplicationClientBindingsHelper() {
    }

    public static ApplicationClientBinding getApplicationClientBinding(ApplicationClient descriptor) {
        return MADE.computeIfAbsent(descriptor, d -> new ApplicationClientBinding());
    }
}
