/* Stand-in for the application server's bindings and extensions model, which can't be had here: the bindings of a deployment descriptor, made on first request. */
package com.ibm.ejs.models.base.bindings.applicationbnd;

import com.ibm.etools.application.Application;

import java.util.Map;
import java.util.WeakHashMap;

public final class ApplicationBindingsHelper {
    private static final Map<Application, ApplicationBinding> MADE = new WeakHashMap<Application, ApplicationBinding>();

    private ApplicationBindingsHelper() {
    }

    public static ApplicationBinding getApplicationBinding(Application descriptor) {
        return MADE.computeIfAbsent(descriptor, d -> new ApplicationBinding());
    }
}
