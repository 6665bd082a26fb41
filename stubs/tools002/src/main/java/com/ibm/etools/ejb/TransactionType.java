/* Stand-in for the application server's J2EE deployment-descriptor model, which can't be had here: the transaction type of a session bean by its value. */
package com.ibm.etools.ejb;

public final class TransactionType {
    private static final TransactionType[] VALUES = { new TransactionType(0), new TransactionType(1) };
    private final int value;

    private TransactionType(int value) {
        this.value = value;
    }

    public static TransactionType get(int value) {
        return VALUES[value];
    }
}
