/* Stand-in for the channel framework's version class, which can't be had here: the level string
   that com.ibm.rmi.util.Version of tooling prints in its CFW line. */
package com.ibm.ws.channel.framework;

public final class Version {
    public static final String versionString = "stand-in";

    private Version() {
    }
}
