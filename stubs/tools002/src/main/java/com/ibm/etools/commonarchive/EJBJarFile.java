/* Stand-in for the application server's J2EE archive framework, which can't be had here: a module archive whose deployment descriptor is a EJBJar. */
package com.ibm.etools.commonarchive;

import com.ibm.etools.ejb.EJBJar;

public class EJBJarFile extends ModuleFile {
    private final EJBJar deploymentDescriptor = new EJBJar();

    public EJBJarFile(String uri) {
        super(uri);
    }

    public EJBJar getDeploymentDescriptor() {
        return deploymentDescriptor;
    }
}
