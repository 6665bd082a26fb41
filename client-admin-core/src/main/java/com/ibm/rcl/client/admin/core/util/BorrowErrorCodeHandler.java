/*
 * Maps numeric borrow result codes to localized messages. A static block has Eclipse NLS fill the
 * public String fields from the message bundle, and getErrorDetails picks one field per code.
 * Callers reach the mapping through the lazily created shared instance from getInstance. The
 * fields themselves are static, so every instance sees the same text.
 */
package com.ibm.rcl.client.admin.core.util;

import com.ibm.rcl.client.admin.core.Constants;

import org.eclipse.osgi.util.NLS;

public class BorrowErrorCodeHandler extends NLS {

	private static final String BUNDLE_NAME = "BorrowErrorCodeHandler";

	private static BorrowErrorCodeHandler errorHandler = null;

	/**
	 * Each of these fields is filled by NLS from the bundle entry whose key equals the field name,
	 * so renaming a field means renaming its key as well.
	 */
	public static String OPERATION_SUCCESS;

	public static String OPERATION_FAILED;

	public static String BORROW_ALREADYDONE_LONGER;

	public static String BORROW_NOTEXPLICIT;

	public static String LM_BADCODE;

	public static String LM_BADHANDSHAKE;

	public static String LM_BADPARAM;

	public static String LM_BADVERSION;

	public static String LM_CANTCONNECT;

	public static String LM_BORROW_TOO_LONG;

	public static String NO_FEATURE_EXISTS;

	public static String NO_LICENSE_SERVER_CONFIGURED;

	public static String LM_MAXUSERS;

	public static String LM_CLOCKBAD;

	public static String LM_NONETOBORROW;

	public static String LM_NOBORROWSUPP;

	public static String LM_NOBORROWCOMP;

	public static String LM_BORROW_RETURN_EARLY_ERR;

	public static String LM_BORROW_MATCH_ERR;

	public static String LM_UNBORROWED_ALREADY;

	public static String LM_BORROWLOCKED;

	static {
		// initialize resource bundles
		NLS.initializeMessages(BUNDLE_NAME, BorrowErrorCodeHandler.class);
	}

	/**
	 * Returns the message for errorCode. errorCode must be non-null because the switch unboxes it.
	 * Several codes share a message: -4 and -108 both give LM_MAXUSERS, -77, -25 and -83 all give
	 * LM_BADVERSION, and -88 and -34 both give LM_CLOCKBAD. Any code not listed, such as -2, falls
	 * through to OPERATION_FAILED.
	 */
	public String getErrorDetails(Integer errorCode) {
		String returnCode = null;
		switch (errorCode) {

		case Constants.SUCCESS:
			returnCode = OPERATION_SUCCESS;
			break;
		case Constants.ALREADY_BORROWED_LONGER:
			returnCode = BORROW_ALREADYDONE_LONGER;
			break;
		case Constants.NOT_EXPLICIT_BORROW:
			returnCode = BORROW_NOTEXPLICIT;
			break;
		case -15:
			returnCode = LM_CANTCONNECT;
			break;
		case -18:
			returnCode = LM_BADCODE;
			break;
		case -33:
			returnCode = LM_BADHANDSHAKE;
			break;
		case -5:
			returnCode = NO_FEATURE_EXISTS;
			break;
		case -1:
			returnCode = NO_LICENSE_SERVER_CONFIGURED;
			break;
		case -104:
			returnCode = LM_BORROW_TOO_LONG;
			break;
		case -88:
			returnCode = LM_CLOCKBAD;
			break;
		case -4:
			returnCode = LM_MAXUSERS;
			break;
		case -108:
			returnCode = LM_MAXUSERS;
			break;
		case -77:
			returnCode = LM_BADVERSION;
			break;
		case -107:
			returnCode = LM_NOBORROWCOMP;
			break;
		case -25:
			returnCode = LM_BADVERSION;
			break;
		case -68:
			returnCode = LM_NOBORROWSUPP;
			break;
		case -83:
			returnCode = LM_BADVERSION;
			break;
		case -67:
			returnCode = LM_NONETOBORROW;
			break;
		case -34:
			returnCode = LM_CLOCKBAD;
			break;

		case -70:
			returnCode = LM_BORROWLOCKED;
			break;
		default:
			returnCode = OPERATION_FAILED;
			break;
		}
		return returnCode;
	}

	private BorrowErrorCodeHandler() {

	}

	/**
	 * Creates the instance on the first call and hands back that same object on every later call.
	 */
	public static BorrowErrorCodeHandler getInstance() {
		if (errorHandler == null) {
			errorHandler = new BorrowErrorCodeHandler();
		}
		return errorHandler;

	}

}
