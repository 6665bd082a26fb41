/* Stand-in for the application server's J2EE deployment-descriptor model, which can't be had here: the enterprise bean factory. */
package com.ibm.etools.ejb.impl;

import com.ibm.etools.ejb.EjbFactory;
import com.ibm.etools.ejb.Session;

public class EjbFactoryImpl implements EjbFactory {
    private static final EjbFactoryImpl ACTIVE = new EjbFactoryImpl();

    public static EjbFactory getActiveFactory() {
        return ACTIVE;
    }

    public Session createSession() {
        return new Session();
    }
}
