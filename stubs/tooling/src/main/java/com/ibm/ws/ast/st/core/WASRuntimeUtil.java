/* Stand-in for the application-server tools' runtime helper, which can't be had here: tells the
   server runtimes (WTP server core) of the application server apart by their type id
   (com.ibm.ws.ast.st.runtime.v61, .v70, .v80, ...); a feature pack counts as installed when the
   runtime's folder holds a folder of that name under feature_packs. */
package com.ibm.ws.ast.st.core;

import java.io.File;

import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IRuntimeType;

public final class WASRuntimeUtil {
    private static final String PREFIX = "com.ibm.ws.ast.st.runtime.v";

    private WASRuntimeUtil() {
    }

    private static int version(IRuntimeType type) {
        if (type == null || type.getId() == null || !type.getId().startsWith(PREFIX))
            return -1;
        String digits = type.getId().substring(PREFIX.length());
        int end = 0;
        while (end < digits.length() && Character.isDigit(digits.charAt(end)))
            end++;
        return end == 0 ? -1 : Integer.parseInt(digits.substring(0, end));
    }

    public static boolean isWASv61RuntimeType(IRuntimeType type) {
        return version(type) == 61;
    }

    public static boolean isWASv70RuntimeType(IRuntimeType type) {
        return version(type) == 70;
    }

    public static boolean isWASv80RuntimeType(IRuntimeType type) {
        return version(type) == 80;
    }

    public static boolean isWASv61Runtime(IRuntime runtime) {
        return runtime != null && isWASv61RuntimeType(runtime.getRuntimeType());
    }

    public static boolean isWASv70OrLaterRuntime(IRuntime runtime) {
        return runtime != null && version(runtime.getRuntimeType()) >= 70;
    }

    public static boolean isFeaturePackInstalled(IRuntime runtime, String featurePack) {
        if (runtime == null || runtime.getLocation() == null)
            return false;
        return new File(runtime.getLocation().toFile(), "feature_packs/" + featurePack.toLowerCase()).isDirectory();
    }
}
