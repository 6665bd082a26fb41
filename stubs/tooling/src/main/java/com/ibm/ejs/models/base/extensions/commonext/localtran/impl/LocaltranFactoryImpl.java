/* Stand-in for the application server's bindings and extensions model, which can't be had here: creates local transaction settings. */
package com.ibm.ejs.models.base.extensions.commonext.localtran.impl;

import com.ibm.ejs.models.base.extensions.commonext.localtran.LocalTransaction;

public class LocaltranFactoryImpl {
    public LocalTransaction createLocalTransaction() {
        return new LocalTransaction();
    }
}
