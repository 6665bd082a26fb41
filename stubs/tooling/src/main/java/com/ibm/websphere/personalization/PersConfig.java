/* Stand-in for the personalization runtime's configuration, which can't be had here: a setting is
   read from the system property of the same name, else the default given. */
package com.ibm.websphere.personalization;

public final class PersConfig {
    private PersConfig() {
    }

    public static String getString(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }
}
