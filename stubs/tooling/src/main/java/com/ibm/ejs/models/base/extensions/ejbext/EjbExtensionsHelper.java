/* Stand-in for the application server's bindings and extensions model, which can't be had here: the extensions of a deployment descriptor, made on first request. */
package com.ibm.ejs.models.base.extensions.ejbext;

import com.ibm.etools.ejb.EJBJar;

import java.util.Map;
import java.util.WeakHashMap;

public final class EjbExtensionsHelper {
    private static final Map<EJBJar, EJBJarExtension> MADE = new WeakHashMap<EJBJar, EJBJarExtension>();

    private EjbExtensionsHelper() {
    }

    public static EJBJarExtension getEJBJarExtension(EJBJar descriptor) {
        return MADE.computeIfAbsent(descriptor, d -> new EJBJarExtension());
    }
}
