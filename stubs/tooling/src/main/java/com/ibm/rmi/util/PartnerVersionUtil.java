/* Stand-in for the ORB's partner-version helper, which can't be had here. A partner version packs
   a major level in its high 16 bits and a minor level in its low 16 bits. The major level is
   written as hex digits of the release (0x1600 for this build, the level its rmic tool names,
   0x1400 for the 1.4 ORB). */
package com.ibm.rmi.util;

public final class PartnerVersionUtil {
    private static final short ORB_MAJOR = 0x1600;
    private static final short ORB_MINOR = 0;
    private static final short ORB14_MAJOR = 0x1400;

    private PartnerVersionUtil() {
    }

    public static short getORB_MAJOR() {
        return ORB_MAJOR;
    }

    public static short getORB_MINOR() {
        return ORB_MINOR;
    }

    public static boolean isORB14OrGreater(short major, short minor) {
        return (major & 0xFFFF) >= ORB14_MAJOR;
    }

    public static short unpackMajor(int partnerVersion) {
        return (short) (partnerVersion >>> 16);
    }

    public static short unpackMinor(int partnerVersion) {
        return (short) (partnerVersion & 0xFFFF);
    }
}
