/* Stand-in for the application server's J2EE deployment-descriptor model, which can't be had here: the URL pattern of a servlet; setting its web
   module moves it there (null: out of any). */
package com.ibm.etools.webapplication;

public class ServletMapping {
    private String urlPattern;
    private WebApp webApp;
    private Servlet servlet;

    public String getUrlPattern() {
        return urlPattern;
    }

    public void setUrlPattern(String urlPattern) {
        this.urlPattern = urlPattern;
    }

    public void setWebApp(WebApp webApp) {
        if (this.webApp != null)
            this.webApp.servletMappings.remove(this);
        this.webApp = webApp;
        if (webApp != null)
            webApp.servletMappings.add(this);
    }

    public Servlet getServlet() {
        return servlet;
    }

    public void setServlet(Servlet servlet) {
        this.servlet = servlet;
    }
}
