/* Stand-in for the application server's J2EE deployment-descriptor model, which can't be had here: a servlet of a web module; setting its web module
   moves it there (null: out of any). */
package com.ibm.etools.webapplication;

public class Servlet {
    private String displayName;
    private String servletName;
    private Integer loadOnStartup;
    private ServletType webType;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getServletName() {
        return servletName;
    }

    public void setServletName(String servletName) {
        this.servletName = servletName;
    }

    public Integer getLoadOnStartup() {
        return loadOnStartup;
    }

    public void setLoadOnStartup(Integer loadOnStartup) {
        this.loadOnStartup = loadOnStartup;
    }

    public ServletType getWebType() {
        return webType;
    }

    public void setWebType(ServletType webType) {
        this.webType = webType;
    }

    private WebApp webApp;

    public WebApp getWebApp() {
        return webApp;
    }

    public void setWebApp(WebApp webApp) {
        if (this.webApp != null)
            this.webApp.servlets.remove(this);
        this.webApp = webApp;
        if (webApp != null)
            webApp.servlets.add(this);
    }
}
