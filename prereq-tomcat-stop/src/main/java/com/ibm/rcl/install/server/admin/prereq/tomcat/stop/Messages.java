/*
 * Holds this package's localized strings as public static fields. The static block fills them
 * once, on first class load, from the bundle named below, matching each field to the bundle key of
 * the same name.
 */
package com.ibm.rcl.install.server.admin.prereq.tomcat.stop;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * Base name of the properties bundle whose keys must match the field names.
	 */
	private static final String BUNDLE_NAME = "com.ibm.rcl.install.server.admin.prereq.tomcat.stop.messages"; //$NON-NLS-1$
	public static String RCL_STATUS_UID_STRING_ERROR;
	public static String RCL_STATUS_UID_STRING_WARNING;
	public static String RCL_STATUS_UID_STRING_INFO;
	public static String RLKS_ADMIN_SERVER_RUNNING_ERROR;
	public static String RLKS_ADMIN_SERVER_RUNNING_USER_ACTION;
	public static String RLKS_ADMIN_SERVER_RUNNING_IMPACT_ROLLBACK;
	public static String RLKS_ADMIN_SERVER_RUNNING_IMPACT_UPDATE;
	public static String RLKS_ADMIN_SERVER_RUNNING_IMPACT_UNINSTALL;
	public static String RLKS_ADMIN_SERVER_RUNNING_IMPACT_MODIFY;
	public static String RLKS_ADMIN_SERVER_UNKNOWN_ERROR;
	public static String RLKS_ADMIN_SERVER_UNKNOWN_USER_ACTION;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

}
