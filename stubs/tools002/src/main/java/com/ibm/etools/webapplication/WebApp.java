/* Stand-in for the application server's J2EE deployment-descriptor model, which can't be had here: a web module. */
package com.ibm.etools.webapplication;

public class WebApp {
    private String displayName;

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
