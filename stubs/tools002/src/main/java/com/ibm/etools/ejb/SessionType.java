/* Stand-in for the application server's J2EE deployment-descriptor model, which can't be had here: the session type of a session bean by its value. */
package com.ibm.etools.ejb;

public final class SessionType {
    private static final SessionType[] VALUES = { new SessionType(0), new SessionType(1) };
    private final int value;

    private SessionType(int value) {
        this.value = value;
    }

    public static SessionType get(int value) {
        return VALUES[value];
    }
}
