/* Stand-in for the application server's bindings and extensions model, which can't be had here: the extensions of an EJB module. */
package com.ibm.ejs.models.base.extensions.ejbext;

public class EJBJarExtension {
}
