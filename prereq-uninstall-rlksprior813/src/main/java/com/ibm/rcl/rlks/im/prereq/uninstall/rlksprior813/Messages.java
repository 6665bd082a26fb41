/*
 * Holds the localized texts for the prerequisite warning; the static block fills these public
 * fields from the named resource bundle when the class first loads.
 */
package com.ibm.rcl.rlks.im.prereq.uninstall.rlksprior813;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.rcl.rlks.im.prereq.uninstall.rlksprior813.messages"; //$NON-NLS-1$
	
	public static String RLKS_PRIOR813_USER_IMPACT;
	public static String RLKS_PRIOR813_USER_ACTION;
	public static String RLKS_PRIOR813_WARN_MSG;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
