package com.ibm.rmi.util;

import com.ibm.CORBA.ras.Trc;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.INITIALIZE;

/**
 * Build and version strings for this ORB, plus a parsed java.version used to check that the ORB
 * and JDK levels fit together.
 */
public class Version {
    private static final String CLASS = Version.class.getName();

    public static final String PROJECT_NAME = "IBM Java ORB";

    /**
     * BUILD comes from a method call, so it is not a compile-time constant. It must stay above
     * FULL, because statics run in textual order and FULL would otherwise contain "null".
     */
    public static final String BUILD = getBuildId();
    public static final String FULL = PROJECT_NAME + " build " + BUILD;
    public static final String CFW_VERSION = "IBM CFW level " + com.ibm.ws.channel.framework.Version.versionString;

    /**
     * Major is written in hex and minor in decimal. For example, major 0x12 and minor 3 give
     * "12:3".
     */
    public static final String PARTNER_VERSION = Integer.toHexString(getVersionMajor()) + ":" + getVersionMinor();

    // print one line as Version
    public static final String MAIN = FULL + " version " + PARTNER_VERSION;

    private static final String sdkFullVersion = (String) AccessController.doPrivileged(new PrivilegedAction() {
        @Override
        public Object run() {
            String res = System.getProperty("java.fullversion");
            if (res != null) {
                // java.fullversion may have multiple lines. Fix line termination.
                res = res.replaceAll("\r?\n", Utility.LINE_SEP);
            }
            return res;
        }
    });

    /**
     * Must stay above the static block, which parses this value during class initialisation.
     */
    private static final String sdkVersion = (String) AccessController.doPrivileged(new PrivilegedAction() {
        @Override
        public Object run() {
            return System.getProperty("java.version");
        }
    });

    private static final int sdkMajor;
    private static final int sdkMinor;
    private static final int sdkRev;
    private static final int sdkRel;

    static {
        // Parse java.version as major[.minor[.revision[.release]]]
        Matcher m = Pattern.compile("(\\d+)(?:\\D+(\\d+)(?:\\D+(\\d+)(?:\\D+(\\d+))?)?)?.*").matcher(sdkVersion);
        // A version not starting with digits fails here. The exception is thrown from static init,
        // so the class cannot be loaded.
        if (!m.matches()) {
            throw new IllegalStateException(new StringBuilder().append("Unable to parse java.version: '").append(sdkVersion).append("' - expected ").append("format: '").append("major[.minor[.revision[.release]]]'").toString());
        }

        // Example: "1.6.0_30" gives major 1, minor 6, revision 0, release 30. "1.6" gives 1, 6, 0,
        // 0.
        sdkMajor = Integer.parseInt(m.group(1));
        sdkMinor = (m.group(2) == null) ? 0 : Integer.parseInt(m.group(2));
        sdkRev = (m.group(3) == null) ? 0 : Integer.parseInt(m.group(3));
        sdkRel = (m.group(4) == null) ? 0 : Integer.parseInt(m.group(4));
    }

    /**
     * Returns a buildId.
     * 
     * @return a <code>String</code> value contain buildId
     */
    private static String getBuildId() {
        return "orb60ifx-20120111.00 (SR10FP1+IX90080)";
    }

    /**
     * Returns a full quilified version.
     * 
     * @return a <code>String</code> value contain full version (release name)
     */
    public static String asString() {
        return FULL;
    }

    /**
     * Returns a buildId.
     * 
     * @return a <code>String</code> value contain buildId
     */
    public static String getBuildLevel() {
        return BUILD;
    }

    /**
     * Returns a major version number
     * 
     * @return a <code>short</code> value contain major release digit
     */
    public static short getVersionMajor() {
        return PartnerVersionUtil.getORB_MAJOR();
    }

    /**
     * Returns a minor version number
     * 
     * @return a <code>short</code> value contain minor release digit
     */
    public static short getVersionMinor() {
        return PartnerVersionUtil.getORB_MINOR();
    }

    /**
     * Tells whether the java version is lower than given version <code>major.minor.rev</code>.
     * 
     * @return a value for the comparision
     */
    public static boolean sdkVersionLowerThan(int major, int minor, int rev) {
        // Compares major, then minor, then revision; release is ignored. Equal versions give false
        // here and in sdkVersionHigherThan.
        return (sdkMajor < major || (sdkMajor == major && (sdkMinor < minor || (sdkMinor == minor && sdkRev < rev))));
    }

    /**
     * Tells whether the java version is higher than given version <code>major.minor.rev</code>.
     * 
     * @return a value for the comparision
     */
    public static boolean sdkVersionHigherThan(int major, int minor, int rev) {
        return (sdkMajor > major || (sdkMajor == major && (sdkMinor > minor || (sdkMinor == minor && sdkRev > rev))));
    }

    public static void logVersions() {
        Trc.info(FULL, CLASS, "logVersions:169");
        Trc.info(CFW_VERSION, CLASS, "logVersions:171");
        Trc.info(sdkFullVersion, CLASS, "logVersions:173");
        Trc.info("SDK major=", Trc.str(sdkMajor), ", minor=", Trc.str(sdkMinor), //
                ", revision=", Trc.str(sdkRev), ", release=", Trc.str(sdkRel), CLASS, "logVersions:177");
    }

    /**
     * Check that we have a JDK version supporting this ORB version.
     */
    public static void checkVersions() {
        String msg = "";
        short major = getVersionMajor();
        short minor = getVersionMinor();
        try {
            // Check for unsupported JDK versions
            msg = "Cannot use ORB '" + BUILD + "' with JDK '" + sdkVersion + "'";
            // An ORB at level 1.4 or above needs a JDK of at least 1.4.0. An older ORB needs a JDK
            // below 1.4.0.
            if (PartnerVersionUtil.isORB14OrGreater(major, minor)) {
                if (sdkVersionLowerThan(1, 4, 0)) {
                    System.err.println(msg);
                    throw new IllegalStateException(msg);
                }
            } else if (!sdkVersionLowerThan(1, 4, 0)) {
                System.err.println(msg);
                throw new IllegalStateException(msg);
            }
        } catch (IllegalStateException ex) {
            // A mismatch is printed to stderr, recorded via FFDC, and surfaced as INITIALIZE with
            // COMPLETED_NO.
            Trc.ffdc(ex, CLASS, "checkVersions:207");

            throw new INITIALIZE(ex.toString(), 1229124869, CompletionStatus.COMPLETED_NO);
        }
    }

    /*
     * stand alone main
     */
    public static void main(String[] args) {
        System.out.println(MAIN);
    }

}
