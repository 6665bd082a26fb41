/* Stand-in for the portal tools' runtime locator, which can't be had here: it finds no installed
   portal runtime, so it gives no location. */
package com.ibm.etools.portal.runtime.core.internal;

import org.eclipse.core.runtime.IPath;

public final class WPSRuntimeLocator {
    private WPSRuntimeLocator() {
    }

    public static IPath getCompatibleRuntimeLocation(byte runtimeType) {
        return null;
    }
}
