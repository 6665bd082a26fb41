/* Stand-in for the application server's bindings and extensions model, which can't be had here: the extensions of a web module: reloading, file serving, JSP and encoding settings, servlet extensions. */
package com.ibm.ejs.models.base.extensions.webappext;

import com.ibm.etools.webapplication.Servlet;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores each web module setting through its setter, with no getters to read it back;
 * getServletExtension makes one ServletExtension per servlet on first request and returns that
 * same object afterwards, and defaultDirtied does nothing in this stub.
 */
public class WebAppExtension {
    private long reloadInterval;
    private boolean reloadingEnabled;
    private boolean fileServingEnabled;
    private boolean directoryBrowsingEnabled;
    private boolean serveServletsByClassnameEnabled;
    private boolean preCompileJSPs;
    private boolean autoRequestEncoding;
    private boolean autoResponseEncoding;
    private String defaultErrorPage;
    private String additionalClassPath;

    public void setReloadInterval(long reloadInterval) {
        this.reloadInterval = reloadInterval;
    }

    public void setReloadingEnabled(boolean reloadingEnabled) {
        this.reloadingEnabled = reloadingEnabled;
    }

    public void setFileServingEnabled(boolean fileServingEnabled) {
        this.fileServingEnabled = fileServingEnabled;
    }

    public void setDirectoryBrowsingEnabled(boolean directoryBrowsingEnabled) {
        this.directoryBrowsingEnabled = directoryBrowsingEnabled;
    }

    public void setServeServletsByClassnameEnabled(boolean serveServletsByClassnameEnabled) {
        this.serveServletsByClassnameEnabled = serveServletsByClassnameEnabled;
    }

    public void setPreCompileJSPs(boolean preCompileJSPs) {
        this.preCompileJSPs = preCompileJSPs;
    }

    public void setAutoRequestEncoding(boolean autoRequestEncoding) {
        this.autoRequestEncoding = autoRequestEncoding;
    }

    public void setAutoResponseEncoding(boolean autoResponseEncoding) {
        this.autoResponseEncoding = autoResponseEncoding;
    }

    public void setDefaultErrorPage(String defaultErrorPage) {
        this.defaultErrorPage = defaultErrorPage;
    }

    public void setAdditionalClassPath(String additionalClassPath) {
        this.additionalClassPath = additionalClassPath;
    }

    private final Map<Servlet, ServletExtension> servletExtensions = new HashMap<Servlet, ServletExtension>();

    public ServletExtension getServletExtension(Servlet servlet) {
        return servletExtensions.computeIfAbsent(servlet, s -> new ServletExtension());
    }

    /** Marks an extension as changed from its defaults (kept as it is). */
    public void defaultDirtied(Object extension) {
    }
}
