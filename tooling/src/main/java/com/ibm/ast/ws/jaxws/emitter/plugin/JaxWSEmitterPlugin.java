package com.ibm.ast.ws.jaxws.emitter.plugin;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;

/**
 * Bundle activator of the JAX-WS emitter. The framework creates the single instance; getInstance
 * hands it to the emitter's commands for their log.
 */
public class JaxWSEmitterPlugin extends Plugin {
	public static final String PLUGIN_ID = "com.ibm.ast.ws.jaxws.emitter"; //$NON-NLS-1$

	private static JaxWSEmitterPlugin instance;

	public JaxWSEmitterPlugin() {
		instance = this;
	}

	public static JaxWSEmitterPlugin getInstance() {
		return instance;
	}

	/**
	 * True when the platform runs with the emitter's debug option on.
	 */
	public static boolean isDebugMode() {
		return "true".equalsIgnoreCase(Platform.getDebugOption(PLUGIN_ID + "/debug")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
