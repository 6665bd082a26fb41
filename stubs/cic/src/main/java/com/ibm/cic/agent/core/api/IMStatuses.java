/* Stand-in for the installer agent's status factory, which can't be had here: ERROR and WARNING each
 * make a status of their severity whose code is the resolution id and whose message gives the message
 * id, the message (bound to its arguments), the impact on the job and the user's action. */
package com.ibm.cic.agent.core.api;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public enum IMStatuses {
	ERROR(IStatus.ERROR), WARNING(IStatus.WARNING);

	private final int severity;

	IMStatuses(int severity) {
		this.severity = severity;
	}

	public IStatus get(String uid, String impact, String userAction, int resolution, String message, Object... args) {
		return new Status(severity, "com.ibm.cic.agent.core", resolution,
				uid + " " + NLS.bind(message, args) + " " + impact + " " + userAction, null);
	}
}
