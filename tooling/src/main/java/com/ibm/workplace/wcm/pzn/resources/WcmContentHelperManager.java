/*
 * Holds one IWcmContentHelper chosen by configuration and shared by all callers. The class named
 * by the personalization setting wcm.contentHelper.class is loaded reflectively and instantiated
 * once, when this class is first initialized. getInstance then returns that same object on every
 * call. If loading fails, the error is logged and the helper stays null.
 */
package com.ibm.workplace.wcm.pzn.resources;

import com.ibm.websphere.personalization.PersConfig;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

/**
 * Manager for the IWcmContentHelper. Creates an instance of the class indicated by wcm.contentHelper.class in
 * the PersConfig.
 */
public class WcmContentHelperManager
{

    //==============================================
    //  COPYRIGHT
    //==============================================

    public static final String COPYRIGHT =
        "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, (C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    private static final Logger log =
        LogFactory.getLog(WcmContentHelperManager.class);

   
    static IWcmContentHelper CONTENT_HELPER;

    static
    {
    	// The named class needs an accessible no-argument constructor and must implement
    	// IWcmContentHelper.
    	String className = PersConfig.getString("wcm.contentHelper.class", "com.ibm.workplace.wcm.pzn.resources.WcmPortalContentHelper");
    	try
		{
    		// A missing class, a failed construction or a failed cast each raise an Exception
    		// caught below. An Error raised by the loaded class's static initializer is not
    		// caught.
    		CONTENT_HELPER = (IWcmContentHelper) Class.forName(className).newInstance();
    		log.debug("static initializer", "Using WCM content helper " + className);
		}
    	catch (Exception e)
		{
    		log.error(WcmContentHelperManager.class.getName(), "static initializer", "Could not load WCM content helper class " + className, e);
		}

    }
    
    /**
     * Returns the configured content helper, or null if it could not be loaded.
     */
    public static IWcmContentHelper getInstance()
    {
        // Callers must handle null, which means loading failed.
        return CONTENT_HELPER;
    }

    

    
}
