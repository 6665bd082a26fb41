/* Stand-in for the application server's J2EE deployment-descriptor model, which can't be had here: an application client module. */
package com.ibm.etools.client;

public class ApplicationClient {
    private String displayName;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
