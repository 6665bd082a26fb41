/* Stand-in for the SIP 1.1 descriptor model's servlet-mapping, which can't be had here. */
package com.ibm.siptools.v11.core;

public interface ServletMapping {
    String getServletName();
}
