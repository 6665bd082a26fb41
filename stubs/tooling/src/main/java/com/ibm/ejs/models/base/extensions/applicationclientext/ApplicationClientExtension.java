/* Stand-in for the application server's bindings and extensions model, which can't be had here: the extensions of an application client. */
package com.ibm.ejs.models.base.extensions.applicationclientext;

public class ApplicationClientExtension {
}
