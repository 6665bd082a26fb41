/* Stand-in for the application server's J2EE archive framework, which can't be had here: a module archive whose deployment descriptor is a WebApp. */
package com.ibm.etools.commonarchive;

import com.ibm.etools.webapplication.WebApp;

public class WARFile extends ModuleFile {
    private final WebApp deploymentDescriptor = new WebApp();

    public WARFile(String uri) {
        super(uri);
    }

    public WebApp getDeploymentDescriptor() {
        return deploymentDescriptor;
    }
}
