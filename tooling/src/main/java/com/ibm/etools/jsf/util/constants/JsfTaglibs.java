/*
 * Pairs each tag library namespace URI with the short prefix usually bound to it in pages, matched
 * by name, so URI_CORE goes with PREFIX_CORE.
 */
package com.ibm.etools.jsf.util.constants;

public interface JsfTaglibs {
	public static final String URI_CORE = "http://java.sun.com/jsf/core"; //$NON-NLS-1$
	public static final String URI_HTML = "http://java.sun.com/jsf/html"; //$NON-NLS-1$
	public static final String URI_EXTENDED = "http://www.ibm.com/jsf/html_extended"; //$NON-NLS-1$
	public static final String URI_ODC = "http://www.ibm.com/jsf/BrowserFramework"; //$NON-NLS-1$
	public static final String URI_EXTENDEDRUNTIME = "http://www.ibm.com/jsf/rte"; //$NON-NLS-1$
	public static final String URI_CUSTOMCOMPONENT = "http://www.ibm.com/jsf/customcomponent"; //$NON-NLS-1$
	public static final String URI_FACELETS = "http://java.sun.com/jsf/facelets"; //$NON-NLS-1$
	public static final String URI_COMPOSITE = "http://java.sun.com/jsf/composite"; //$NON-NLS-1$
	/**
	 * This is URI_COMPOSITE with a trailing slash. Appending a library folder name such as mylib
	 * gives that folder's composite-component namespace, as JSF 2 defines, and no PREFIX constant
	 * matches it.
	 */
	public static final String URI_COMPOSITE_INSTANCE_PREFIX= "http://java.sun.com/jsf/composite/"; //$NON-NLS-1$

	/**
	 * A page may bind any prefix to a URI, so these are only defaults; the URI is what identifies
	 * a library.
	 */
	public static final String PREFIX_CORE = "f"; //$NON-NLS-1$
	public static final String PREFIX_HTML = "h"; //$NON-NLS-1$
	public static final String PREFIX_EXTENDED = "hx"; //$NON-NLS-1$
	public static final String PREFIX_ODC = "odc"; //$NON-NLS-1$
	public static final String PREFIX_EXTENDEDRUNTIME = "r"; //$NON-NLS-1$
	public static final String PREFIX_CUSTOMCOMPONENT = "jsfc"; //$NON-NLS-1$
	public static final String PREFIX_FACELETS = "ui"; //$NON-NLS-1$
	public static final String PREFIX_COMPOSITE = "composite"; //$NON-NLS-1$
}
