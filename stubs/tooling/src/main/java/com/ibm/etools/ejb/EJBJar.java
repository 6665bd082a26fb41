/* Stand-in for the application server's J2EE deployment-descriptor model, which can't be had here: an EJB module: its session beans. */
package com.ibm.etools.ejb;

import java.util.ArrayList;
import java.util.List;

public class EJBJar {
    final List<Session> sessionBeans = new ArrayList<Session>();

    public List<Session> getSessionBeans() {
        return sessionBeans;
    }
}
