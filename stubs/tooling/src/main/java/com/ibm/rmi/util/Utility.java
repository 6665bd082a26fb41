/* Stand-in for the ORB's utility class, which can't be had here: the line separator that
   com.ibm.rmi.util.Version of tooling reads. */
package com.ibm.rmi.util;

public final class Utility {
    public static final String LINE_SEP = System.lineSeparator();

    private Utility() {
    }
}
