/* Stand-in for the application server's J2EE archive framework, which can't be had here: a module archive whose deployment descriptor is a WebApp,
   written as WEB-INF/web.xml when the archive is saved. */
package com.ibm.etools.commonarchive;

import com.ibm.etools.webapplication.Servlet;
import com.ibm.etools.webapplication.ServletMapping;
import com.ibm.etools.webapplication.WebApp;

import java.io.IOException;

public class WARFile extends ModuleFile {
    /**
     * This descriptor model starts as an empty WebApp and is never read from an existing
     * WEB-INF/web.xml, unlike the archive framework, which loads the module's descriptor.
     */
    private final WebApp deploymentDescriptor = new WebApp();

    public WARFile(String uri) {
        super(uri);
    }

    public WebApp getDeploymentDescriptor() {
        return deploymentDescriptor;
    }

    byte[] bytes() throws IOException {
        StringBuilder xml = new StringBuilder("<web-app>\n  ").append(element("display-name", deploymentDescriptor.getDisplayName())).append('\n');
        for (Servlet servlet : deploymentDescriptor.getServlets())
            xml.append("  <servlet>").append(element("display-name", servlet.getDisplayName()))
                    .append(element("servlet-name", servlet.getServletName()))
                    .append(element("servlet-class", servlet.getWebType().getClassName()))
                    .append(element("load-on-startup", servlet.getLoadOnStartup())).append("</servlet>\n");
        for (ServletMapping mapping : deploymentDescriptor.getServletMappings())
            xml.append("  <servlet-mapping>").append(element("servlet-name", mapping.getServlet().getServletName()))
                    .append(element("url-pattern", mapping.getUrlPattern())).append("</servlet-mapping>\n");
        putDescriptor("WEB-INF/web.xml", xml.append("</web-app>\n").toString());
        return super.bytes();
    }
}
