/* Stand-in for the portal property broker's portlet wrapper base, which can't be had here: the
   wrapper of tooling extends it and supplies the application portlet. */
package com.ibm.wps.pb.wrapper;

public abstract class PortletWrapperBase {
    public abstract Object instantiateApplicationPortlet(String className) throws Exception;
}
