/* Stand-in for the application server's J2EE deployment-descriptor model, which can't be had here: an EJB module. */
package com.ibm.etools.ejb;

public class EJBJar {
}
