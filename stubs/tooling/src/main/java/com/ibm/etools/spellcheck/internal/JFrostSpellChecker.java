/* Stand-in for the wrapper of the JFrost spelling engine (a native engine), which can't be had
   here: no engine is loaded, so there is no service to stop or shut down. */
package com.ibm.etools.spellcheck.internal;

public final class JFrostSpellChecker {
    private JFrostSpellChecker() {
    }

    public static void stopService(boolean force) {
    }

    public static void shutdownJFrost() {
    }
}
