/* Stand-in for the application server's bindings and extensions model, which can't be had here: the EJB bindings factory. */
package com.ibm.ejs.models.base.bindings.ejbbnd.impl;

import com.ibm.ejs.models.base.bindings.ejbbnd.EjbbndFactory;
import com.ibm.ejs.models.base.bindings.ejbbnd.EnterpriseBeanBinding;

public class EjbbndFactoryImpl implements EjbbndFactory {
    private static final EjbbndFactoryImpl ACTIVE = new EjbbndFactoryImpl();

    public static EjbbndFactory getActiveFactory() {
        return ACTIVE;
    }

    public EnterpriseBeanBinding createEnterpriseBeanBinding() {
        return new EnterpriseBeanBinding();
    }
}
