package com.ibm.rcl.l10n;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the borrow client, read from the com.ibm.rcl.l10n.messages bundle of the current
 * locale.
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.rcl.l10n.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * A key the bundle lacks is shown as !key!.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
