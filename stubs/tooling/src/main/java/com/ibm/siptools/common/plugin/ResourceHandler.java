/* Stand-in for the SIP tools' common message lookup, which can't be had here: reads the bundle
   com/ibm/siptools/common/plugin/sipcommon.properties when one is on the class path and answers the
   key itself (without a leading %) when it has no text for it. */
package com.ibm.siptools.common.plugin;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class ResourceHandler {
    private static ResourceBundle bundle;

    private ResourceHandler() {
    }

    public static String getString(String key) {
        String k = key.startsWith("%") ? key.substring(1) : key;
        try {
            if (bundle == null)
                bundle = ResourceBundle.getBundle("com.ibm.siptools.common.plugin.sipcommon");
            return bundle.getString(k);
        } catch (MissingResourceException e) {
            return k;
        }
    }
}
