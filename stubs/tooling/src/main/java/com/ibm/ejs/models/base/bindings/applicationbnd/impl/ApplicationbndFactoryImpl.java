/* Stand-in for the application server's bindings and extensions model, which can't be had here: the application bindings factory. */
package com.ibm.ejs.models.base.bindings.applicationbnd.impl;

import com.ibm.ejs.models.base.bindings.applicationbnd.ApplicationbndFactory;
import com.ibm.ejs.models.base.bindings.applicationbnd.AuthorizationTable;
import com.ibm.ejs.models.base.bindings.applicationbnd.RunAsMap;

public class ApplicationbndFactoryImpl implements ApplicationbndFactory {
    private static final ApplicationbndFactoryImpl ACTIVE = new ApplicationbndFactoryImpl();

    public static ApplicationbndFactory getActiveFactory() {
        return ACTIVE;
    }

    public AuthorizationTable createAuthorizationTable() {
        return new AuthorizationTable();
    }

    public RunAsMap createRunAsMap() {
        return new RunAsMap();
    }
}
