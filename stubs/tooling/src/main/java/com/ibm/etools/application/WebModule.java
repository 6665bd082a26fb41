/* Stand-in for the application server's J2EE deployment-descriptor model, which can't be had here: a web module of an application and its context root. */
package com.ibm.etools.application;

public class WebModule extends Module {
    private String contextRoot;

    public String getContextRoot() {
        return contextRoot;
    }

    public void setContextRoot(String contextRoot) {
        this.contextRoot = contextRoot;
    }
}
