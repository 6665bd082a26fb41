/*
 * NLS fills these public static strings from the messages bundle when the class loads; they supply
 * the root-user warning text.
 */
package com.ibm.rcl.rlks.im.prereq.rootuser;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.rcl.rlks.im.prereq.rootuser.messages";

	public static String CHECK_ROOT_IMPACT;
	public static String CHECK_ROOT_USER_ACTION;
	public static String CHECK_ROOT_WARN_MSSG;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
