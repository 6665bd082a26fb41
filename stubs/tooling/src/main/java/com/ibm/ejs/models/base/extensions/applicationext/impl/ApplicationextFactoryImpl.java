/* Stand-in for the application server's bindings and extensions model, which can't be had here: the application extensions factory. */
package com.ibm.ejs.models.base.extensions.applicationext.impl;

import com.ibm.ejs.models.base.extensions.applicationext.ApplicationextFactory;

public class ApplicationextFactoryImpl implements ApplicationextFactory {
    private static final ApplicationextFactoryImpl ACTIVE = new ApplicationextFactoryImpl();

    public static ApplicationextFactory getActiveFactory() {
        return ACTIVE;
    }
}
