/* Stand-in for Fireclipse's Firefox extension installer, which can't be had here: it installs
   nothing, so resetting it has nothing to clear. */
package com.ibm.etools.webtools.debug;

public final class FirefoxExtensionInstaller {
    private FirefoxExtensionInstaller() {
    }

    public static void resetInstaller() {
    }
}
