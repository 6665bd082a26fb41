/* Stand-in for the portal tools' portlet deployment-descriptor model (JSR 168 portlet name), which can't be had here:
   the getters the portlet wizard reads. */
package com.ibm.etools.portal.model.app10;

public interface PortletNameType {
    String getValue();
}
