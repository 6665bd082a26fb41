/* Stand-in for the data tools' UI debug options, which can't be had here: whether caught
   exceptions are logged (system property datatools.ui.log, on unless set to false). */
package com.ibm.datatools.core.internal.ui.util;

public final class CoreUIDebugOptions {
    public static final boolean LOG_ME = !"false".equals(System.getProperty("datatools.ui.log"));

    private CoreUIDebugOptions() {
    }
}
