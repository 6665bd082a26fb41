/* Stand-in for the application server's bindings and extensions model, which can't be had here: creates enterprise bean extensions. */
package com.ibm.ejs.models.base.extensions.ejbext;

public interface EjbextFactory {
    EnterpriseBeanExtension createSessionExtension();
}
