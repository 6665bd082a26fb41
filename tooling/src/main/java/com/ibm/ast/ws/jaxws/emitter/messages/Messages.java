/*
 * NLS.initializeMessages fills each public static String field from the bundle entry of the same
 * name when the class is first loaded.
 */
package com.ibm.ast.ws.jaxws.emitter.messages;

import org.eclipse.osgi.util.NLS;

/**
 * Messages of the JAX-WS emitter, from com/ibm/ast/ws/jaxws/emitter/messages/messages.properties.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.ast.ws.jaxws.emitter.messages.messages"; //$NON-NLS-1$

	public static String MSG_ERROR_WSGEN;
	public static String MSG_WARN_WSGEN;
	public static String MSG_ERR_WAS61WSFP_MISSING;
	public static String MSG_ERROR_XJC;
	public static String MSG_ERR_GENERAL;
	public static String MSG_JOB_PROGRESS_COPY_JAVA_FILES;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private because the class holds only static fields.
	 */
	private Messages() {
	}
}
