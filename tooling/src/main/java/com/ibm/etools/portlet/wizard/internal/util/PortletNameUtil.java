package com.ibm.etools.portlet.wizard.internal.util;

/**
 * Turns a portlet's display name into an identifier usable in file paths and Java names.
 */
public class PortletNameUtil {
	private PortletNameUtil() {
	}

	/**
	 * Each character that may not stand in a Java identifier becomes '_', and a name that starts
	 * with a digit gets a leading '_': "My portlet 2" gives "My_portlet_2".
	 */
	public static String getValidPortletIdentifier(String name) {
		StringBuilder sb = new StringBuilder(name.length() + 1);
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			sb.append(Character.isJavaIdentifierPart(c) ? c : '_');
		}
		if (sb.length() == 0 || !Character.isJavaIdentifierStart(sb.charAt(0)))
			sb.insert(0, '_');
		return sb.toString();
	}
}
