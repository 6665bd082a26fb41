/* Stand-in for the application server's J2EE deployment-descriptor model, which can't be had here: the URL pattern of a servlet. */
package com.ibm.etools.webapplication;

public class ServletMapping {
    private String urlPattern;
    private WebApp webApp;
    private Servlet servlet;

    public void setUrlPattern(String urlPattern) {
        this.urlPattern = urlPattern;
    }

    public void setWebApp(WebApp webApp) {
        this.webApp = webApp;
    }

    public void setServlet(Servlet servlet) {
        this.servlet = servlet;
    }
}
