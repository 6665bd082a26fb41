package com.ibm.wsdk.tools.tasks.console;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

/**
 * Runs a tool command on a thread of its own, as the server's launcher does: the first argument
 * names the command's class, whose main runs with the other arguments. A failure is printed to
 * standard error, where the caller looks for it.
 */
public class WSLauncherThreadTask extends Thread {
	private final String[] args;

	private final String workingDirectory;

	public WSLauncherThreadTask(String[] args, String workingDirectory) {
		this.args = args;
		this.workingDirectory = workingDirectory;
	}

	public void run() {
		try {
			System.setProperty("user.dir", workingDirectory); //$NON-NLS-1$
			Class.forName(args[0]).getMethod("main", String[].class) //$NON-NLS-1$
					.invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
		} catch (InvocationTargetException e) {
			e.getCause().printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
