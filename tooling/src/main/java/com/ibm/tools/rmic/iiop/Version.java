/*
 * Reports version strings for the stub compiler tooling and compares them with a separately
 * loadable runtime Version class. Static initialization fixes the tool's own build strings and
 * probes the runtime once, caching its build level and major version. The getters afterwards only
 * read those cached fields.
 */
package com.ibm.tools.rmic.iiop;

public class Version{
    public static final String PROJECT_NAME = "IBM Compiler for RMI over IIOP";
    //this static block is used to initialize the BUILD.
    public static final String BUILD;

    public static final String FULL;

    static {
        BUILD = getBuildId();
        // Assigned after BUILD so the composed text contains the build id.
        FULL = PROJECT_NAME + " build " + BUILD;
    }

    private static String getBuildId() {
        return "orb60ifx-20120111.00 (SR10FP1+IX90080)";
    }

    public  static String asString() {
        return FULL;
    }

    public  static String getBuildLevel() {
        return BUILD;
    }

    //obtain the compiler version of the runtime
    private static short runtimeVersionMajor = 0;
    private static short inlineVersionMajor = 5632;
    private static String runtimeBuildLevel;
    static {
        // Static blocks run after the field initializers above in textual order. Each runtime
        // method is probed separately, so a runtime lacking one still reports the other.
        try {
            Class.forName("com.ibm.rmi.util.Version");
            try {
                runtimeBuildLevel = com.ibm.rmi.util.Version.getBuildLevel();
            } catch (NoSuchMethodError nsme) {
                runtimeBuildLevel = "unknown";
            }
            try {
                runtimeVersionMajor = com.ibm.rmi.util.Version.getVersionMajor();
            } catch (NoSuchMethodError nsme2) {
                runtimeVersionMajor = 0;
            }
        }
        catch (ClassNotFoundException cnfe) {
            // Null marks an unloadable runtime, and runtimeVersionMajor keeps its initial 0.
            runtimeBuildLevel = null;
        }
    }

    public static String getRuntimeBuildLevel() {
        return runtimeBuildLevel; // null when the runtime classes cannot be loaded
    }
    public static boolean runtimeIsLoadable() {
        // false when the runtime classes cannot be loaded
        return runtimeBuildLevel != null;
    }
    public static boolean runtimeAndToolsAreCompatible() {
        // A missing runtime or method leaves 0, which never equals 5632, so this returns false.
        return (runtimeVersionMajor == inlineVersionMajor);
    }

    public static short getVersionMajor() {
        return  inlineVersionMajor;
    }

    public static short getRuntimeVersionMajor() {
        return runtimeVersionMajor;
    }

    public static void main(String[] ss) {
        System.out.println(FULL);
    }
}
