/* Stand-in for the application server's bindings and extensions model, which can't be had here: the extensions of a deployment descriptor, made on first request. */
package com.ibm.ejs.models.base.extensions.webappext;

import com.ibm.etools.webapplication.WebApp;

import java.util.Map;
import java.util.WeakHashMap;

public final class WebAppExtensionsHelper {
    private static final Map<WebApp, WebAppExtension> MADE = new WeakHashMap<WebApp, WebAppExtension>();

    private WebAppExtensionsHelper() {
    }

    public static WebAppExtension getWebAppExtension(WebApp descriptor) {
        return MADE.computeIfAbsent(descriptor, d -> new WebAppExtension());
    }
}
