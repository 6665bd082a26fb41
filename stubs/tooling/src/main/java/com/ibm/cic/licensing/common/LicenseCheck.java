/* Stand-in for the installer's licence check, which can't be had here: it grants no licence.
   Every request is refused (false), so the caller's own handling of a refusal is what runs. */
package com.ibm.cic.licensing.common;

import org.eclipse.core.runtime.Plugin;

public final class LicenseCheck {
    private LicenseCheck() {
    }

    public static boolean requestLicense(Plugin plugin, String featureId, String version) {
        return false;
    }
}
