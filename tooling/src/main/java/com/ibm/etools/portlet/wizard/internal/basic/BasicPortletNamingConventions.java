package com.ibm.etools.portlet.wizard.internal.basic;

import com.ibm.etools.portlet.wizard.internal.NamingConventions;

/**
 * Names of the form fields, parameters and actions of the basic portlet's generated class and
 * JSPs. Each is the class prefix followed by what it names, so the JSPs and the class agree.
 */
public class BasicPortletNamingConventions extends NamingConventions {
	public static String getPreferenceValidatorClassName(String className) {
		return className + "PreferenceValidator"; //$NON-NLS-1$
	}

	public static String getViewFormSubmitButtonName(String baseName) {
		return baseName + "ViewFormSubmitButton"; //$NON-NLS-1$
	}

	public static String getViewFormTextInputName(String baseName) {
		return baseName + "ViewFormTextInput"; //$NON-NLS-1$
	}

	public static String getEditFormSubmitButtonName(String baseName) {
		return baseName + "EditFormSubmitButton"; //$NON-NLS-1$
	}

	public static String getEditFormTextInputName(String baseName) {
		return baseName + "EditFormTextInput"; //$NON-NLS-1$
	}

	public static String getEditFormParamName(String baseName) {
		return baseName + "EditFormParam"; //$NON-NLS-1$
	}

	public static String getConfigFormSubmitButtonName(String baseName) {
		return baseName + "ConfigFormSubmitButton"; //$NON-NLS-1$
	}

	public static String getConfigFormTextInputName(String baseName) {
		return baseName + "ConfigFormTextInput"; //$NON-NLS-1$
	}

	public static String getConfigFormParamName(String baseName) {
		return baseName + "ConfigFormParam"; //$NON-NLS-1$
	}

	public static String getEditDefaultsFormSubmitButtonName(String baseName) {
		return baseName + "EditDefaultsFormSubmitButton"; //$NON-NLS-1$
	}

	public static String getEditDefaultsFormTextInputName(String baseName) {
		return baseName + "EditDefaultsFormTextInput"; //$NON-NLS-1$
	}

	public static String getEditDefaultsFormParamName(String baseName) {
		return baseName + "EditDefaultsFormParam"; //$NON-NLS-1$
	}

	public static String getPreferenceSetActionName(String baseName) {
		return baseName + "PreferenceSetAction"; //$NON-NLS-1$
	}

	public static String getPreferenceResetActionName(String baseName) {
		return baseName + "PreferenceResetAction"; //$NON-NLS-1$
	}

	public static String getPreferenceNameParamName(String baseName) {
		return baseName + "PreferenceNameParam"; //$NON-NLS-1$
	}

	public static String getPreferenceValueParamName(String baseName) {
		return baseName + "PreferenceValueParam"; //$NON-NLS-1$
	}

	public static String getErrorMessageParamName(String baseName) {
		return baseName + "ErrorMessageParam"; //$NON-NLS-1$
	}

	public static String getErrorMessageKeyParamName(String baseName) {
		return baseName + "ErrorMessageKeyParam"; //$NON-NLS-1$
	}
}
