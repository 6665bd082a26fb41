/* Stand-in for the application server's bindings and extensions model, which can't be had here: the bindings of an EJB module. */
package com.ibm.ejs.models.base.bindings.ejbbnd;

public class EJBJarBinding {
}
