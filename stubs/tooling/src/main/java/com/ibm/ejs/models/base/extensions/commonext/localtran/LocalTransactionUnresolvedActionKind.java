/* Stand-in for the application server's bindings and extensions model, which can't be had here: what is done with an unresolved local transaction, by value (0 rollback, 1 commit). */
package com.ibm.ejs.models.base.extensions.commonext.localtran;

public final class LocalTransactionUnresolvedActionKind {
    private static final LocalTransactionUnresolvedActionKind[] VALUES = { new LocalTransactionUnresolvedActionKind(0),
            new LocalTransactionUnresolvedActionKind(1) };
    private final int value;

    private LocalTransactionUnresolvedActionKind(int value) {
        this.value = value;
    }

    public static LocalTransactionUnresolvedActionKind get(int value) {
        return VALUES[value];
    }
}
