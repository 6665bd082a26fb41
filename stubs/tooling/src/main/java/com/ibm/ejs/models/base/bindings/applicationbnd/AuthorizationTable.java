/* Stand-in for the application server's bindings and extensions model, which can't be had here: the security-role mapping of an application. */
package com.ibm.ejs.models.base.bindings.applicationbnd;

public class AuthorizationTable {
}
