/* Stand-in for the application server's bindings and extensions model, which can't be had here: the extensions of a servlet (its local transaction). */
package com.ibm.ejs.models.base.extensions.webappext;

import com.ibm.ejs.models.base.extensions.commonext.localtran.LocalTransaction;

public class ServletExtension {
    private LocalTransaction localTransaction;

    public void setLocalTransaction(LocalTransaction localTransaction) {
        this.localTransaction = localTransaction;
    }
}
