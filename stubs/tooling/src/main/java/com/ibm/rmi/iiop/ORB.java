/* Stand-in for the ORB class of com.ibm.rmi.iiop, which can't be had here: the encodings, GIOP
   level and partner version that the colocated output stream of tooling reads. */
package com.ibm.rmi.iiop;

public class ORB {
    private final int partnerVersion;

    public ORB(int partnerVersion) {
        this.partnerVersion = partnerVersion;
    }

    public int getCharEncoding() {
        return 0x05010001; // UTF-8 code set id
    }

    public int getWCharEncoding() {
        return 0x00010109; // UTF-16 code set id
    }

    public byte getMaxGIOPMinor() {
        return 2;
    }

    public int getPartnerVersion() {
        return partnerVersion;
    }

    public byte getPartnerExtended() {
        return 0;
    }
}
