package com.ibm.etools.portlet.wizard.internal;

/**
 * Names of the files and classes the portlet wizard generates, derived from the class prefix
 * (or class name): the prefix "Foo" gives the view JSP "FooView".
 */
public class NamingConventions {
	protected NamingConventions() {
	}

	public static String getViewJSPName(String baseName) {
		return baseName + "View"; //$NON-NLS-1$
	}

	public static String getEditJSPName(String baseName) {
		return baseName + "Edit"; //$NON-NLS-1$
	}

	public static String getHelpJSPName(String baseName) {
		return baseName + "Help"; //$NON-NLS-1$
	}

	public static String getConfigJSPName(String baseName) {
		return baseName + "Config"; //$NON-NLS-1$
	}

	public static String getPortletSessionBeanName(String baseName) {
		return baseName + "SessionBean"; //$NON-NLS-1$
	}
}
