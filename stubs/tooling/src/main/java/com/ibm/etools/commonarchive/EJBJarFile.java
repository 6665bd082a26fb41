/* Stand-in for the application server's J2EE archive framework, which can't be had here: a module archive whose deployment descriptor is a EJBJar,
   written as META-INF/ejb-jar.xml when the archive is saved. */
package com.ibm.etools.commonarchive;

import com.ibm.etools.ejb.EJBJar;
import com.ibm.etools.ejb.Session;

import java.io.IOException;

public class EJBJarFile extends ModuleFile {
    private final EJBJar deploymentDescriptor = new EJBJar();

    public EJBJarFile(String uri) {
        super(uri);
    }

    public EJBJar getDeploymentDescriptor() {
        return deploymentDescriptor;
    }

    byte[] bytes() throws IOException {
        StringBuilder xml = new StringBuilder("<ejb-jar>\n  <enterprise-beans>\n");
        for (Session bean : deploymentDescriptor.getSessionBeans())
            xml.append("    <session>").append(element("ejb-name", bean.getName())).append(element("home", bean.getHomeInterfaceName()))
                    .append(element("remote", bean.getRemoteInterfaceName())).append(element("ejb-class", bean.getEjbClassName()))
                    .append(element("session-type", bean.getSessionType().getName()))
                    .append(element("transaction-type", bean.getTransactionType().getName()))
                    .append("</session>\n");
        putDescriptor("META-INF/ejb-jar.xml", xml.append("  </enterprise-beans>\n</ejb-jar>\n").toString());
        return super.bytes();
    }
}
