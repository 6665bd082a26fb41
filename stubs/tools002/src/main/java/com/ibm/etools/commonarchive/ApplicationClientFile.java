/* Stand-in for the application server's J2EE archive framework, which can't be had here: a module archive whose deployment descriptor is a ApplicationClient. */
package com.ibm.etools.commonarchive;

import com.ibm.etools.client.ApplicationClient;

public class ApplicationClientFile extends ModuleFile {
    private final ApplicationClient deploymentDescriptor = new ApplicationClient();

    public ApplicationClientFile(String uri) {
        super(uri);
    }

    public ApplicationClient getDeploymentDescriptor() {
        return deploymentDescriptor;
    }
}
