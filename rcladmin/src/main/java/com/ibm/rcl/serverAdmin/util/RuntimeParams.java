package com.ibm.rcl.serverAdmin.util;

import java.io.File;

/**
 * Values of the running server: its home folder (RCLADMIN_HOME), under which
 * conf/rcladmin/ and the web applications lie.
 */
public final class RuntimeParams {

	private static final RuntimeParams st_instance = new RuntimeParams();

	private RuntimeParams() {
	}

	public static RuntimeParams getInstance() {
		return st_instance;
	}

	/**
	 * @return the home folder of the server, ending with a separator, or null
	 *         where RCLADMIN_HOME is not set
	 */
	public String getServerPath() {
		String strHome = System.getProperty("RCLADMIN_HOME", System.getenv("RCLADMIN_HOME"));
		if (null == strHome) {
			return null;
		}
		return strHome.endsWith(File.separator) || strHome.endsWith("/") ? strHome : strHome + File.separator;
	}
}
