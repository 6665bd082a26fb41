/* Stand-in for the application server's J2EE deployment-descriptor model, which can't be had here: creates servlets and their mappings. */
package com.ibm.etools.webapplication;

public interface WebapplicationFactory {
    Servlet createServlet();

    ServletType createServletType();

    ServletMapping createServletMapping();
}
