/* Stand-in for the portal tools' portlet deployment-descriptor model (legacy config parameter), which can't be had here:
   the getters the portlet wizard reads. */
package com.ibm.etools.portal.model.wps;

public interface ConfigParam {
    String getParamName();

    String getParamValue();
}
