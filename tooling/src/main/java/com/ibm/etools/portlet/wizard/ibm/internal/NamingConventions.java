package com.ibm.etools.portlet.wizard.ibm.internal;

/**
 * Names of the files the portal-specific wizard adds to those of the basic portlet wizard.
 */
public class NamingConventions extends com.ibm.etools.portlet.wizard.internal.NamingConventions {
	public static String getEditDefaultsJSPName(String baseName) {
		return baseName + "EditDefaults"; //$NON-NLS-1$
	}
}
