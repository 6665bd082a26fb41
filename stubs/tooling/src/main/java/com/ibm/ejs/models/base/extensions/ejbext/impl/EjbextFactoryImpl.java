/* Stand-in for the application server's bindings and extensions model, which can't be had here: the EJB extensions factory. */
package com.ibm.ejs.models.base.extensions.ejbext.impl;

import com.ibm.ejs.models.base.extensions.ejbext.EjbextFactory;
import com.ibm.ejs.models.base.extensions.ejbext.EnterpriseBeanExtension;

public class EjbextFactoryImpl implements EjbextFactory {
    public static final EjbextFactory eINSTANCE = new EjbextFactoryImpl();

    public EnterpriseBeanExtension createSessionExtension() {
        return new EnterpriseBeanExtension();
    }
}
