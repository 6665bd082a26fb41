/*
 * Returns the label for a key from the i18n/art_i18n bundle in the caller's locale; getString
 * throws if the key is missing.
 */
package com.ibm.rcl.utilities;

import java.util.Locale;
import java.util.ResourceBundle;

public class GetResourcesFromBundles
{
	public static String GetResource(Locale objRequestLocale, String strKey)
	{
		/* Read resources for labels from Property files */
		ResourceBundle objResourceBundle = ResourceBundle.getBundle("i18n/art_i18n", objRequestLocale);

		return objResourceBundle.getString(strKey);
	}
}
