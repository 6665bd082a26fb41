/* Stand-in for the ORB's message lookup, which can't be had here: it gives the message key itself
   as the text, as no message catalogue of the ORB is at hand. */
package com.ibm.rmi.ras;

public final class Utility {
    private Utility() {
    }

    public static String getMessage(String key) {
        return key;
    }
}
