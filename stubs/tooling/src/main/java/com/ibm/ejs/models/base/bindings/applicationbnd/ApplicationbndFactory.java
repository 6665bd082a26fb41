/* Stand-in for the application server's bindings and extensions model, which can't be had here: creates the parts of application bindings. */
package com.ibm.ejs.models.base.bindings.applicationbnd;

public interface ApplicationbndFactory {
    AuthorizationTable createAuthorizationTable();

    RunAsMap createRunAsMap();
}
