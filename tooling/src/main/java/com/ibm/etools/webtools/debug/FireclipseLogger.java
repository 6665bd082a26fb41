/*
 * Handles central logging and error reporting for the plugin. Messages go to the plugin's Eclipse
 * log as ERROR or INFO statuses and are echoed to standard error when the debug option is on. All
 * showError overloads funnel into one method. It builds the text from the failure description, the
 * exception's cause chain and any CoreException child statuses, then logs it. It then opens an
 * error dialog on the UI thread and blocks until that runnable finishes. The boolean result tells
 * the caller whether the user chose to continue.
 */
package com.ibm.etools.webtools.debug;

import com.ibm.etools.webtools.debug.help.ContinuableErrorDialog;
import com.ibm.etools.webtools.debug.help.HelpfulErrorDialog;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Error messages and logging for Fireclipse, through simple,
 *  static operators; the error dialogs are opened on the UI thread.
 *
 */
public final class FireclipseLogger {
	
	/**
	 * True only when the plugin instance exists, the platform runs in debug mode and the option is
	 * set to "true" (case ignored).
	 */
	private static boolean debug() {
		String debugOption= "com.ibm.etools.webtools.debug/debug"; //$NON-NLS-1$
		String optionValue= Platform.getDebugOption(debugOption);
		return (FireclipsePlugin.getDefault()!=null && FireclipsePlugin.getDefault().isDebugging() && "true".equalsIgnoreCase(optionValue)); //$NON-NLS-1$
	}
	
	/**
	 * This method and logTraceMessage are both synchronized on the class, so the two never run at
	 * the same time.
	 */
	public static synchronized void logErrorMessage(String message, Throwable ex) {
        IStatus errorStatus;

        // A null message is logged as empty text instead of being passed into Status.
        if (message == null) {
            message= ""; //$NON-NLS-1$
        }
        if (ex != null) {
            // The plugin id and code 0 are fixed; the throwable is kept so its stack trace reaches
            // the log.
            errorStatus= new Status(IStatus.ERROR, "com.ibm.etools.webtools.debug", 0, message, ex); //$NON-NLS-1$
        }
        else {
            errorStatus= new Status(IStatus.ERROR, "com.ibm.etools.webtools.debug", message); //$NON-NLS-1$
        }

        FireclipsePlugin.getDefault().getLog().log(errorStatus);
        if (debug()) {
            System.err.println(errorStatus.toString());
        }
	}
	
	public static synchronized void logTraceMessage(String message, Throwable ex) {
        IStatus errorStatus;

        if (message == null) {
            message= ""; //$NON-NLS-1$
        }
        if (ex != null) {
            errorStatus= new Status(IStatus.INFO, "com.ibm.etools.webtools.debug", 0, message, ex); //$NON-NLS-1$
        }
        else {
            errorStatus= new Status(IStatus.INFO, "com.ibm.etools.webtools.debug", message); //$NON-NLS-1$
        }

        FireclipsePlugin.getDefault().getLog().log(errorStatus);
        if (debug()) {
            System.err.println(errorStatus.toString());
        }
	}
	
	/**
	 * Trace messages are dropped entirely unless debug output is enabled.
	 */
	public static void logMessage(String msg) {
		if (debug())
			logTraceMessage(msg, null);
	}
	public static String appendCauseStack(String msg, Exception e) {
		if (e != null) {
			msg = msg + " caused by " + e.toString();
			Throwable t= e.getCause();
			// Bounds the walk so a cycle among causes cannot loop forever: at most ten causes
			// after e itself are appended. For e with cause c, the result is "msg caused by e
			// caused by c".
			int depth= 10; //in case of cause cycles.
			while (depth--> 0 && t != null) {
				 msg= msg + " caused by " + t.toString();
				 t= t.getCause();
			}
		}
		return msg;
	}

	
	public static boolean showError(final String failed_what) {
		return showError(failed_what, false);
	}

	public static boolean showError(final Exception e, final String failed_what) {
		return showError(e, failed_what, false);
	}

	public static boolean showError(final String failed_what, boolean canContinue) {
		return showError(null, failed_what, null, canContinue);
	}
	public static boolean showError(final Exception e, final String failed_what, boolean canContinue) {
		return showError(e, failed_what, null, canContinue);
	}
	
	public static boolean showError(final Exception e, final String failed_what, String recovery_url,boolean canContinue) {
			String msg= null;
			StackTraceElement[] trace= null;
			
			if (e != null) {
				msg = appendCauseStack(failed_what, e);
				trace = e.getStackTrace();
				if (e instanceof CoreException) {
					CoreException ce = (CoreException) e;
					// Each child status string is appended directly after the message with no
					// separator.
					IStatus[] subinfos= ce.getStatus().getChildren();
					for(int i=0;i<subinfos.length;i++)
						msg = msg + subinfos[i].toString();
				}
			}
			else {
				msg= failed_what;
			}
			
			FireclipseLogger.logErrorMessage(msg, e);
			// The trace is null when no exception was given, so the dialog gets no stack.
			return openDialogOnUIThread(msg, trace, recovery_url, canContinue);
	}

	private static class DialogRunner implements Runnable {
		private String message;
		private StackTraceElement[] elements;
		private String recoveryUrl;
		private boolean continuable;
		
		private IconAndMessageDialog dialog;
		
		public DialogRunner(String msg, StackTraceElement[] stackTraceElements, String recoveryUrl, boolean continuable) {
			this.message = msg;
			this.elements = stackTraceElements;
			this.continuable = continuable;
			this.recoveryUrl = recoveryUrl;
		}

		/**
		 * Runs through syncExec, so window and dialog access happen on the UI thread.
		 */
		public void run() {
				// Open the message in the active shell
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				// With no active workbench window nothing is shown, and dialog stays null.
				if (window != null) {
					Shell shell = window.getShell();
					// Restores and activates the workbench shell so the dialog comes up in front.
					shell.setMinimized(false);
					shell.forceActive();

					if (continuable)
						dialog = new ContinuableErrorDialog(shell, elements, message, recoveryUrl);
					else
						dialog = new HelpfulErrorDialog(shell, elements, message, recoveryUrl);
					try {
						dialog.open();
					}
					catch (Exception e) {
						logErrorMessage(Messages.FireclipsePlugin_FireclipsePlugin_Failed_to_open_dialog_, e);
					}
				}
		}

		public IconAndMessageDialog getDialog() {
			return dialog;
		}

	}

	protected static boolean openDialogOnUIThread(String msg, StackTraceElement[] stackTraceElements, String recoveryUrl, boolean continuable) {
		DialogRunner dialogRunner= new DialogRunner(msg, stackTraceElements, recoveryUrl, continuable);
        // syncExec blocks the calling thread until run returns, so the dialog field is set (or
        // left null) before it is read below.
        Display.getDefault().syncExec(dialogRunner);
		if (continuable) {
			// no dialog is shown when there is no active workbench window
			ContinuableErrorDialog dialog= (ContinuableErrorDialog)dialogRunner.getDialog();
			return dialog != null && dialog.wantsToContinue();
		}
		// A non-continuable error always reports false.
		return false;
	}
}
