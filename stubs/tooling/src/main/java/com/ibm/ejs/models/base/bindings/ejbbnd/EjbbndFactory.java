/* Stand-in for the application server's bindings and extensions model, which can't be had here: creates enterprise bean bindings. */
package com.ibm.ejs.models.base.bindings.ejbbnd;

public interface EjbbndFactory {
    EnterpriseBeanBinding createEnterpriseBeanBinding();
}
