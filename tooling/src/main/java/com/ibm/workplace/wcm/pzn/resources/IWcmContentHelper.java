/*
 * Declares the operations that a WCM content helper supplies to personalization resources.
 * WcmContentHelperManager picks the implementing class from configuration at runtime, so callers
 * code against this interface only.
 */
package com.ibm.workplace.wcm.pzn.resources;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper methods for WCM content resources.
 */
public interface IWcmContentHelper
{
    //==============================================
    //  COPYRIGHT
    //==============================================
    public static final String COPYRIGHT =
        "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, (C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    public String getCurrentContextAttribute();
    
    public void initializeBaseCollection(String collectionName);
    
    /**
     * Builds a map from the contents of a character stream; read failures surface as IOException.
     */
    public HashMap getMapFromStream(InputStreamReader inputstreamreader) throws IOException;
    
    /**
     * Receives a caller-supplied map of site area node types.
     */
    public void addSiteAreaNodetypes(Map siteareatypes);
}
