/* Stand-in for the application server's J2EE deployment-descriptor model, which can't be had here: the web module factory. */
package com.ibm.etools.webapplication.impl;

import com.ibm.etools.webapplication.Servlet;
import com.ibm.etools.webapplication.ServletMapping;
import com.ibm.etools.webapplication.ServletType;
import com.ibm.etools.webapplication.WebapplicationFactory;

public class WebapplicationFactoryImpl implements WebapplicationFactory {
    private static final WebapplicationFactoryImpl ACTIVE = new WebapplicationFactoryImpl();

    public static WebapplicationFactory getActiveFactory() {
        return ACTIVE;
    }

    public Servlet createServlet() {
        return new Servlet();
    }

    public ServletType createServletType() {
        return new ServletType();
    }

    public ServletMapping createServletMapping() {
        return new ServletMapping();
    }
}
