/* Stand-in for the application server's J2EE deployment-descriptor model, which can't be had here: a servlet of a web module. */
package com.ibm.etools.webapplication;

public class Servlet {
    private String displayName;
    private String servletName;
    private Integer loadOnStartup;
    private ServletType webType;

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setServletName(String servletName) {
        this.servletName = servletName;
    }

    public void setLoadOnStartup(Integer loadOnStartup) {
        this.loadOnStartup = loadOnStartup;
    }

    public void setWebType(ServletType webType) {
        this.webType = webType;
    }

    private WebApp webApp;

    public WebApp getWebApp() {
        return webApp;
    }

    public void setWebApp(WebApp webApp) {
        this.webApp = webApp;
    }
}
