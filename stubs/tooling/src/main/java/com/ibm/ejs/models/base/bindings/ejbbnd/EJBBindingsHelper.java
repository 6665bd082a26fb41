/* Stand-in for the application server's bindings and extensions model, which can't be had here: the bindings of a deployment descriptor, made on first request. */
package com.ibm.ejs.models.base.bindings.ejbbnd;

import com.ibm.etools.ejb.EJBJar;

import java.util.Map;
import java.util.WeakHashMap;

public final class EJBBindingsHelper {
    private static final Map<EJBJar, EJBJarBinding> MADE = new WeakHashMap<EJBJar, EJBJarBinding>();

    private EJBBindingsHelper() {
    }

    public static EJBJarBinding getEJBJarBinding(EJBJar descriptor) {
        return MADE.computeIfAbsent(descriptor, d -> new EJBJarBinding());
    }
}
