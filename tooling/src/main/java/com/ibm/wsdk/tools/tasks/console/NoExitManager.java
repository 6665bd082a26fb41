package com.ibm.wsdk.tools.tasks.console;

import java.security.Permission;

/**
 * Keeps a tool command run in this JVM from ending it: System.exit throws a SecurityException;
 * everything else is allowed.
 */
public class NoExitManager extends SecurityManager {
	public void checkExit(int status) {
		throw new SecurityException("exit " + status); //$NON-NLS-1$
	}

	public void checkPermission(Permission permission) {
	}
}
