/*
 * Maps an action code to the matching impact text or message ID. Each of the three lookup methods
 * tests its argument against the same four action codes and returns null for any other code,
 * install included. The status-UID getters return the matching localized strings unchanged.
 */
package com.ibm.rcl.install.server.admin.prereq.tomcat.stop;

public class Utils {

	/**
	 * Status Code field values
	 */
	public static final int RCL_STATUS_CODE_OK = 0;
	public static final int RCL_STATUS_CODE_ERROR = 1;
	public static final int RCL_STATUS_CODE_WARNING = 2;

	/**
	 * These are the action codes the lookups branch on. The install code matches no branch in any
	 * lookup, so passing it yields null.
	 */
	public static final int RCL_IMACTION_CODE_INSTALL = 0;
	public static final int RCL_IMACTION_CODE_UNINSTALL = 1;
	public static final int RCL_IMACTION_CODE_MODIFY = 2;
	public static final int RCL_IMACTION_CODE_ROLLBACK = 3;
	public static final int RCL_IMACTION_CODE_UPDATE = 4;

	/**
	 * There is one ID per non-install action in each group. Error IDs end in E and warning IDs end
	 * in W.
	 */
	public static final String RLKS_ADMIN_SERVER_RUNNING_ERROR_UNINSTALL_ID = "CRALUI0019E";
	public static final String RLKS_ADMIN_SERVER_RUNNING_ERROR_UPDATE_ID = "CRALUI0020E";
	public static final String RLKS_ADMIN_SERVER_RUNNING_ERROR_ROLLBACK_ID = "CRALUI0021E";
	public static final String RLKS_ADMIN_SERVER_RUNNING_ERROR_MODIFY_ID = "CRALUI0022E";
	public static final String RLKS_ADMIN_SERVER_RUNNING_UNKNOWN_WARN_UNINSTALL_ID = "CRALUI0023W";
	public static final String RLKS_ADMIN_SERVER_RUNNING_UNKNOWN_WARN_UPDATE_ID = "CRALUI0024W";
	public static final String RLKS_ADMIN_SERVER_RUNNING_UNKNOWN_WARN_ROLLBACK_ID = "CRALUI0025W";
	public static final String RLKS_ADMIN_SERVER_RUNNING_UNKNOWN_WARN_MODIFY_ID = "CRALUI0026W";

	public Utils() {

	}

	public static String getErrorStatusUIDString() {
		return Messages.RCL_STATUS_UID_STRING_ERROR;

	}

	public static String getWarningStatusUIDString() {
		return Messages.RCL_STATUS_UID_STRING_WARNING;

	}

	public static String getInfoStatusUIDString() {
		return Messages.RCL_STATUS_UID_STRING_INFO;

	}

	public static String getRLKSAdminServerRunningImpactString(int currentIMAction) {
		// This stays null when the code matches none of the four branches, for example
		// RCL_IMACTION_CODE_INSTALL (0).
		String retString = null;
		if (currentIMAction == RCL_IMACTION_CODE_UNINSTALL)
			retString = Messages.RLKS_ADMIN_SERVER_RUNNING_IMPACT_UNINSTALL;
		else if (currentIMAction == RCL_IMACTION_CODE_MODIFY)
			retString = Messages.RLKS_ADMIN_SERVER_RUNNING_IMPACT_MODIFY;
		else if (currentIMAction == RCL_IMACTION_CODE_UPDATE)
			retString = Messages.RLKS_ADMIN_SERVER_RUNNING_IMPACT_UPDATE;
		else if (currentIMAction == RCL_IMACTION_CODE_ROLLBACK)
			retString = Messages.RLKS_ADMIN_SERVER_RUNNING_IMPACT_ROLLBACK;
		return retString;

	}

	/**
	 * This uses the same branch order as the impact lookup, so a code of 4 (update) returns the ID
	 * ending in 0020E.
	 */
	public static String getRLKSAdminServerRunningErrorID(int currentIMAction) {
		String retString = null;

		if (currentIMAction == RCL_IMACTION_CODE_UNINSTALL)
			retString = RLKS_ADMIN_SERVER_RUNNING_ERROR_UNINSTALL_ID;
		else if (currentIMAction == RCL_IMACTION_CODE_MODIFY)
			retString = RLKS_ADMIN_SERVER_RUNNING_ERROR_MODIFY_ID;
		else if (currentIMAction == RCL_IMACTION_CODE_UPDATE)
			retString = RLKS_ADMIN_SERVER_RUNNING_ERROR_UPDATE_ID;
		else if (currentIMAction == RCL_IMACTION_CODE_ROLLBACK)
			retString = RLKS_ADMIN_SERVER_RUNNING_ERROR_ROLLBACK_ID;

		return retString;

	}

	/**
	 * This returns the warning ID for the action; for example, 2 (modify) gives the ID ending in
	 * 0026W, and a code outside 1 to 4 returns null.
	 */
	public static String getRLKSAdminServerRunningUnknownWarnId(int currentIMAction) {
		String retString = null;

		if (currentIMAction == RCL_IMACTION_CODE_UNINSTALL)
			retString = RLKS_ADMIN_SERVER_RUNNING_UNKNOWN_WARN_UNINSTALL_ID;
		else if (currentIMAction == RCL_IMACTION_CODE_MODIFY)
			retString = RLKS_ADMIN_SERVER_RUNNING_UNKNOWN_WARN_MODIFY_ID;
		else if (currentIMAction == RCL_IMACTION_CODE_UPDATE)
			retString = RLKS_ADMIN_SERVER_RUNNING_UNKNOWN_WARN_UPDATE_ID;
		else if (currentIMAction == RCL_IMACTION_CODE_ROLLBACK)
			retString = RLKS_ADMIN_SERVER_RUNNING_UNKNOWN_WARN_ROLLBACK_ID;

		return retString;

	}
}
