/* Stand-in for the application server's bindings and extensions model, which can't be had here: the local transaction settings of a component. */
package com.ibm.ejs.models.base.extensions.commonext.localtran;

public class LocalTransaction {
    private LocalTransactionUnresolvedActionKind unresolvedAction;

    public void setUnresolvedAction(LocalTransactionUnresolvedActionKind unresolvedAction) {
        this.unresolvedAction = unresolvedAction;
    }
}
