/* Stand-in for the application server's bindings and extensions model, which can't be had here: the bindings of an application client. */
package com.ibm.ejs.models.base.bindings.clientbnd;

public class ApplicationClientBinding {
}
