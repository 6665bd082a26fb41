package com.ibm.ast.ws.jaxws.emitter.util;

/**
 * Settings of the tools the emitter runs in its own VM (wsgen, xjc), from system properties.
 */
public class ToolsSettings {
	private ToolsSettings() {
	}

	/**
	 * True when -Dcom.ibm.ast.ws.jaxws.emitter.trace=true is set: the tools' output is logged.
	 */
	public static boolean isTraceMode() {
		return Boolean.getBoolean("com.ibm.ast.ws.jaxws.emitter.trace"); //$NON-NLS-1$
	}

	/**
	 * The security manager a tool runs under: the one already installed, so a tool runs with no
	 * more rights than the IDE.
	 */
	@SuppressWarnings("removal")
	public static SecurityManager getSecurityManager() {
		return System.getSecurityManager();
	}
}
