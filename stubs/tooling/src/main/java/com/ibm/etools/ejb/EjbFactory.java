/* Stand-in for the application server's J2EE deployment-descriptor model, which can't be had here: creates enterprise beans. */
package com.ibm.etools.ejb;

public interface EjbFactory {
    Session createSession();
}
