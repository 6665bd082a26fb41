/*
 * Builds the application portlet reflectively, loading a class by name and returning a new
 * instance as a plain Object.
 */
package com.ibm.wps.pb.wrapper;

/**
 * Wrapper that creates the application portlet by its class name.
 */
public class PortletWrapper extends PortletWrapperBase {
  private final static String COPYRIGHT =
  "Licensed Materials - Property of Example Systems, 5724-E76, 5655-R17, and 5655-M44, "+
  "(C) Copyright Example Systems Corp. 2001, 2009 - All Rights reserved. "+
  "US Government Users Restricted Rights - Use, duplication or disclosure "+
  "restricted by GSA ADP Schedule Contract with Example Systems Corp."; 	
  
  public final Object instantiateApplicationPortlet(String className) throws Exception {
    // Class.forName uses this class's loader; the class needs an accessible no-argument
    // constructor, and any loading or construction failure propagates to the caller.
    return Class.forName(className).newInstance();
  }

    
}
