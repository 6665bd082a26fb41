/* Stand-in for the application server's J2EE deployment-descriptor model, which can't be had here: the transaction type of a session bean by its
   value (0 Bean, 1 Container). */
package com.ibm.etools.ejb;

public final class TransactionType {
    private static final TransactionType[] VALUES = { new TransactionType("Bean"), new TransactionType("Container") };
    private final String name;

    private TransactionType(String name) {
        this.name = name;
    }

    public static TransactionType get(int value) {
        return VALUES[value];
    }

    /** The value as ejb-jar.xml spells it. */
    public String getName() {
        return name;
    }
}
