package com.ibm.bpc.clientcore.util;

import com.ibm.bpe.client.BPCClientTrace;
import com.ibm.bpe.util.Environment;
import com.ibm.wsspi.al.ALContext;
import com.ibm.wsspi.al.InvalidConfigException;

/**
 * This helper class retrieves the RAL template name from the resource properties
 * and set/unset the context.
 * 
 */
public class ALContextHelper {

	public static final String COPYRIGHT =
		"\n\n(C) Copyright Example Software Inc. 2009.\n\n";

	
	/**
	 * Set the configuration context for this thread for
	 * use client-side Routing and Lookup. 
	 * @param ALContextID ALContextID to be used during request processing to
	 *			ensure configuration context is in place for system.
	 */
	public static void setRALContext(String ALContextID) throws InvalidConfigException {
		
		if ( BPCClientTrace.isTracing )
			BPCClientTrace.entry(ALContextID);
		
		// A null ID installs no context, so the template name is not looked up either.
		if (ALContextID != null) {
		    ALContext.setContext(getRALTemplateName(), ALContextID);
		}
		
		if ( BPCClientTrace.isTracing )
			BPCClientTrace.exit();
	}
	
	/**
	 * Unset the context and the variables being held
	 * in the context.
	 */
	public static void unsetRALContext(String ALContextID) {
		if ( BPCClientTrace.isTracing )
			BPCClientTrace.entry(ALContextID);
		
		// Unset only for a non-null ID, mirroring setRALContext, so a null ID leaves any context
		// already on this thread in place.
		if (ALContextID != null) {
            ALContext.unset();
		}
		
		if ( BPCClientTrace.isTracing )
			BPCClientTrace.exit();
	}
	
	/**
	 * Return the RAL template name from the environment, or the default if none is set.
	 */
	public static String getRALTemplateName() {
		String result = null;
		// Read on every call, so the property overrides the default as soon as it is set.
		result = Environment.getProperty("RALTemplateName");
		if (result == null)
			result =_RALTemplateNameDefault;
		return result;
	}
	
	private static String _RALTemplateNameDefault = "BPC_CLIENT";
	
}
