/* Stand-in for the SIP 1.1 descriptor model's servlet-selection, which can't be had here. */
package com.ibm.siptools.v11.core;

import java.util.List;

public interface ServletSelection {
    String getMainServlet();

    List<ServletMapping> getServletMapping();
}
