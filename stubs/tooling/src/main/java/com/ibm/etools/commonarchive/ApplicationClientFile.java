/* Stand-in for the application server's J2EE archive framework, which can't be had here: a module archive whose deployment descriptor is a
   ApplicationClient, written as META-INF/application-client.xml when the archive is saved. */
package com.ibm.etools.commonarchive;

import com.ibm.etools.client.ApplicationClient;

import java.io.IOException;

public class ApplicationClientFile extends ModuleFile {
    private final ApplicationClient deploymentDescriptor = new ApplicationClient();

    public ApplicationClientFile(String uri) {
        super(uri);
    }

    public ApplicationClient getDeploymentDescriptor() {
        return deploymentDescriptor;
    }

    byte[] bytes() throws IOException {
        putDescriptor("META-INF/application-client.xml",
                "<application-client>\n  " + element("display-name", deploymentDescriptor.getDisplayName()) + "\n</application-client>\n");
        return super.bytes();
    }
}
