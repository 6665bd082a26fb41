/* Stand-in for the test client's texts, which can't be had here: from
   com/ibm/etools/utc/UTCResources.properties (a key without a text is shown as the key). */
package com.ibm.etools.utc;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class Resource {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.ibm.etools.utc.UTCResources");

    private Resource() {
    }

    public static String getString(String key) {
        try {
            return BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    public static String getString(String key, Object argument) {
        return MessageFormat.format(getString(key), argument);
    }
}
