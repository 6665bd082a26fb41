/* Stand-in for the application server's bindings and extensions model, which can't be had here: the bindings of a deployment descriptor, made on first request. */
package com.ibm.ejs.models.base.bindings.webappbnd;

import com.ibm.etools.webapplication.WebApp;

import java.util.Map;
import java.util.WeakHashMap;

public final class WebAppBindingsHelper {
    private static final Map<WebApp, WebAppBinding> MADE = new WeakHashMap<WebApp, WebAppBinding>();

    private WebAppBindingsHelper() {
    }

    public static WebAppBinding getWebAppBinding(WebApp descriptor) {
        return MADE.computeIfAbsent(descriptor, d -> new WebAppBinding());
    }
}
