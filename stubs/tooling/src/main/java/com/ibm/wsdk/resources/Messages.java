/* Stand-in for the message access of the web services toolkit's runtime (com.ibm.wsdk.resources),
   which can't be had here: texts from com/ibm/wsdk/resources/WSDKResources.properties (a key
   without a text is shown as the key), printed to standard out or standard error. */
package com.ibm.wsdk.resources;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class Messages {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.ibm.wsdk.resources.WSDKResources");

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    public static String getFormattedString(String key, Object[] args) {
        return MessageFormat.format(getString(key), args);
    }

    public static void print(String text) {
        System.out.print(text);
    }

    public static void println(String text) {
        System.out.println(text);
    }

    public static void printerr(String text) {
        System.err.println(text);
    }
}
