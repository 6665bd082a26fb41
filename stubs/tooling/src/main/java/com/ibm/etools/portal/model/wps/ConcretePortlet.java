/* Stand-in for the portal tools' portlet deployment-descriptor model (legacy concrete portlet), which can't be had here:
   the getters the portlet wizard reads. */
package com.ibm.etools.portal.model.wps;

import java.util.List;

public interface ConcretePortlet {
    String getPortletName();

    List<ConfigParam> getConfigParams();
}
