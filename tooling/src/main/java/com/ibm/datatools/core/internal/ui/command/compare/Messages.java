package com.ibm.datatools.core.internal.ui.command.compare;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the compare commands, from messages.properties beside this class.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.datatools.core.internal.ui.command.compare.messages"; //$NON-NLS-1$

	public static String SynchronizationCommandFactory_SYNCHRONIZE;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
