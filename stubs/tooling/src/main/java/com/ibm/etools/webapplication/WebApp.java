/* Stand-in for the application server's J2EE deployment-descriptor model, which can't be had here: a web module: its display name, servlets and
   servlet mappings. */
package com.ibm.etools.webapplication;

import java.util.ArrayList;
import java.util.List;

public class WebApp {
    final List<Servlet> servlets = new ArrayList<Servlet>();
    final List<ServletMapping> servletMappings = new ArrayList<ServletMapping>();
    private String displayName;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<Servlet> getServlets() {
        return servlets;
    }

    public List<ServletMapping> getServletMappings() {
        return servletMappings;
    }
}
