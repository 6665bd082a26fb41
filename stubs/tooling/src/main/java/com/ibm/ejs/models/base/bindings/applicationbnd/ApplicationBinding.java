/* Stand-in for the application server's bindings and extensions model, which can't be had here: the bindings of an application. */
package com.ibm.ejs.models.base.bindings.applicationbnd;

public class ApplicationBinding {
    private String appName;
    private AuthorizationTable authorizationTable;
    private RunAsMap runAsMap;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAuthorizationTable(AuthorizationTable authorizationTable) {
        this.authorizationTable = authorizationTable;
    }

    public void setRunAsMap(RunAsMap runAsMap) {
        this.runAsMap = runAsMap;
    }
}
