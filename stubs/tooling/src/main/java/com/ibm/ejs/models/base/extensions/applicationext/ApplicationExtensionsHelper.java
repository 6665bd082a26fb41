/* Stand-in for the application server's bindings and extensions model, which can't be had here: the extensions of a deployment descriptor, made on first request. */
package com.ibm.ejs.models.base.extensions.applicationext;

import com.ibm.etools.application.Application;

import java.util.Map;
import java.util.WeakHashMap;

public final class ApplicationExtensionsHelper {
    private static final Map<Application, ApplicationExtension> MADE = new WeakHashMap<Application, ApplicationExtension>();

    private ApplicationExtensionsHelper() {
    }

    public static ApplicationExtension getApplicationExtension(Application descriptor) {
        return MADE.computeIfAbsent(descriptor, d -> new ApplicationExtension());
    }
}
