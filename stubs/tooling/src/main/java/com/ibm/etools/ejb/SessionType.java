/* Stand-in for the application server's J2EE deployment-descriptor model, which can't be had here: the session type of a session bean by its value
   (0 Stateful, 1 Stateless). */
package com.ibm.etools.ejb;

public final class SessionType {
    private static final SessionType[] VALUES = { new SessionType("Stateful"), new SessionType("Stateless") };
    private final String name;

    private SessionType(String name) {
        this.name = name;
    }

    public static SessionType get(int value) {
        return VALUES[value];
    }

    /** The value as ejb-jar.xml spells it. */
    public String getName() {
        return name;
    }
}
