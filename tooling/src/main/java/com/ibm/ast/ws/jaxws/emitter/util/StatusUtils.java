package com.ibm.ast.ws.jaxws.emitter.util;

import com.ibm.ast.ws.jaxws.emitter.plugin.JaxWSEmitterPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * Statuses of the emitter's commands, all under the emitter's plug-in id.
 */
public class StatusUtils {
	private StatusUtils() {
	}

	public static IStatus errorStatus(String message) {
		return new Status(IStatus.ERROR, JaxWSEmitterPlugin.PLUGIN_ID, message);
	}

	public static IStatus errorStatus(String message, Throwable t) {
		return new Status(IStatus.ERROR, JaxWSEmitterPlugin.PLUGIN_ID, message, t);
	}

	public static IStatus errorStatus(Throwable t) {
		return errorStatus(t.getMessage() == null ? t.toString() : t.getMessage(), t);
	}

	public static IStatus infoStatus(String message) {
		return new Status(IStatus.INFO, JaxWSEmitterPlugin.PLUGIN_ID, message);
	}

	/**
	 * A status holding the given ones; its severity is the worst of theirs.
	 */
	public static IStatus multiStatus(String message, IStatus[] children) {
		MultiStatus status = new MultiStatus(JaxWSEmitterPlugin.PLUGIN_ID, 0, message, null);
		for (IStatus child : children)
			status.add(child);
		return status;
	}
}
