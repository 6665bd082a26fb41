/* Stand-in for the application server's bindings and extensions model, which can't be had here: the application extensions factory type. */
package com.ibm.ejs.models.base.extensions.applicationext;

public interface ApplicationextFactory {
}
