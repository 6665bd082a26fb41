/*
 * Holds localized message strings; when the class loads, Eclipse NLS fills each public static
 * String field from the wizard_msg bundle entry whose key equals the field name.
 */
package com.ibm.etools.portlet.wizard.ibm.nls;

import org.eclipse.osgi.util.NLS;

public final class WizardMsg extends NLS {
	/**
	 * Base name of the properties bundle; renaming a field here needs the matching key renamed
	 * there.
	 */
	private static final String BUNDLE_NAME = "com.ibm.etools.portlet.wizard.ibm.nls.wizard_msg"; //$NON-NLS-1$
	public static String _UI_This_project_does_not_support_portlets__1;
	public static String BasicLegacyPortletCreationDataModelOperation_4;
	public static String BPJarsImportOperation_0; 	
	public static String BPJarsImportOperation_1; 	
	public static String BPJarsImportOperation_2;	
	public static String BPJarsImportOperation_3;	
	public static String BPJarsImportOperation_4;
	public static String BPUtil_2;
	public static String CacheJARImportOpeation_Error;
	public static String UpdatePDDOperation_2;
	public static String UpdatePDDOperation_8;
	public static String UpdatePDDOperation_9;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, WizardMsg.class);
	}

	private WizardMsg() {
	}
}
