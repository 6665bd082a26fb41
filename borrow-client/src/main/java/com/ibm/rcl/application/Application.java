package com.ibm.rcl.application;

import com.ibm.rcl.l10n.Messages;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * This class controls all aspects of the application's execution
 */
public class Application implements IApplication {
	/**
	 * Stays null until initializeLogger has run; every use in this class assumes that
	 * call ran first.
	 */
	private static Logger logger=null;

	/** Launches the application and handles closure of the application */
	public Object start(IApplicationContext context) throws Exception {
		// Must come first, because the logger used in the rest of this method is assigned here.
		initializeLogger(context);
		Display display = PlatformUI.createDisplay();
		if(logger.isDebugEnabled())
			logger.debug("Entering: "+this.getClass().getName()+":start() method");
		try {
			Shell shell = null;
			if(logger.isDebugEnabled())
				logger.debug("New Shell instantiated for application launch");
			// if anything goes wrong creating the shell, an exception is
			// thrown.
			shell = new Shell(display, SWT.ON_TOP);
			try {
				if (!checkInstanceLocation(shell)) {
					// Closes the splash screen so it is not left on screen when the launch stops
					// early.
					Platform.endSplash();
					return EXIT_OK;
				}
			} finally {
				if (shell != null)
					shell.dispose();
			}
			// This is only a default, so a value already stored in the preferences wins. The key of
			// the 3.x presentation factory is gone from IWorkbenchPreferenceConstants: the Eclipse 4
			// workbench reads no presentation factory, and the fixed layout comes from the product's
			// FixedSashRenderFactory.
			PlatformUI.getPreferenceStore().setDefault("presentationFactoryId","com.ibm.rcl.client.admin.tool.BorrowPresentationFactory");
			logger.info("Application check for multiple launches tested successfully. Starting to launch the UI");
			int returnCode = PlatformUI.createAndRunWorkbench(display,	new ApplicationWorkbenchAdvisor());
			// Maps the workbench restart request to the application restart code so the launcher
			// starts again.
			if (returnCode == PlatformUI.RETURN_RESTART)
				return IApplication.EXIT_RESTART;
			else
				return IApplication.EXIT_OK;
		} finally {
			if(logger.isDebugEnabled())
				logger.debug("Inside finally block of " + Application.class.getName()	+ "start method to dispose view and release instance");
			if (display != null)
				display.dispose();
			// Runs on every exit path, including the early return, so a lock taken in
			// checkInstanceLocation is freed.
			Location instanceLoc = Platform.getInstanceLocation();
			if (instanceLoc != null)
				instanceLoc.release();
		}
	}

	/** Shuts access to the workbench and closes it */
	public void stop() {
		// The workbench may never have started, for example when the instance check failed, and
		// then there is nothing to close.
		if (!PlatformUI.isWorkbenchRunning())
			return;
		final IWorkbench workbench = PlatformUI.getWorkbench();
		final Display display = workbench.getDisplay();
		// The workbench must be closed on the UI thread; syncExec waits until it is done. The
		// display can be disposed before the runnable runs, hence the check.
		display.syncExec(new Runnable() {
			public void run() {
				if (!display.isDisposed())
					workbench.close();
			}
		});
	}

	/**
	 * Initialise log4j logger.
	 */
	public static void initializeLogger(IApplicationContext context) {
		// log4j.properties is read from the branding bundle. toFileURL gives a file path even when
		// the bundle is packed. On an IOException a console message is written and the logger is
		// still created without the configuration file.
		URL confURL = context.getBrandingBundle().getEntry("log4j.properties");
		try {
			String fileName = FileLocator.toFileURL(confURL).getFile();
			PropertyConfigurator.configure(fileName);
			logger=Logger.getLogger(Application.class.getName());
			if(logger.isDebugEnabled())
				logger.debug("At debug level logging");
			logger.info("Logger initialised successfully");
		} catch (IOException e) {
			System.out.println("Logger initialisation failed with :" + e.getMessage());
			logger=Logger.getLogger(Application.class.getName());
		}

	}

	/**
	 * Method used to make this checks: <br>
	 * - set instance location to valid value in case it was not already set
	 * during application launching.<br>
	 * - in case a borrow is running for the same instance location, an error
	 * should be returned.
	 * 
	 * @param shell
	 * @return <code>true</code> in case no borrow using the same instance
	 *         location exists, and false otherwise
	 * @throws IOException
	 */
	private boolean checkInstanceLocation(Shell shell) throws IOException {
		if(logger.isDebugEnabled())
			logger.debug("Entering: "+this.getClass().getName()+":checkInstanceLocation() method");
		Location instanceLoc = Platform.getInstanceLocation();
		if (instanceLoc == null)
			return true;
		if(!instanceLoc.isSet()){
			if(logger.isDebugEnabled())
				logger.debug("Instance location empty. Initialising to check for already launched instances of the tool");
			// With no location given at launch, the default is a "Borrow812" folder under the user
			// location.
			URL proposedURL = new File(Platform.getUserLocation().getURL().getPath()+File.separator+"Borrow812").toURL();
		if(logger.isDebugEnabled())
				logger.debug("Instance location set to: "+instanceLoc.getURL());
			// false: the location is set without locking; the lock is taken separately below.
			instanceLoc.set(proposedURL, false);
		}
		if (instanceLoc.isSet() && !checkValidWorkspace(shell, instanceLoc.getURL())) {
		if(logger.isDebugEnabled())
				logger.debug("Exiting: "+this.getClass().getName()+":checkInstanceLocation() method with return value: false");
			return false;
		}
		// A successful lock means no other running instance holds this location.
		if (instanceLoc.lock()) {
		if(logger.isDebugEnabled())
				logger.debug("Exiting: "+this.getClass().getName()+":checkInstanceLocation() with successful lock:Return value: true");
			return true;
		}
		// The lock failed. An existing directory is taken to mean another instance is running. If
		// the directory is missing, the launch goes on.
		File workspaceDirectory = new File(instanceLoc.getURL().getFile());
		if (workspaceDirectory.exists()) {
		if(logger.isDebugEnabled())
				logger.debug("Workspace already exists. Launching error");
			MessageDialog.openError(shell,Messages.getString("CANNOT_RUN_MORE_THAN_ONE_INSTANCE_TITLE"),Messages.getString("CANNOT_RUN_MORE_THAN_ONE_INSTANCE_MESSAGE"));
		if(logger.isDebugEnabled())
				logger.debug("Exiting: "+this.getClass().getName()+":checkInstanceLocation() method with return value: false");
			return false;
		}
		if(logger.isDebugEnabled())
			logger.debug("Exiting: "+this.getClass().getName()+":checkInstanceLocation() method with return value: true");
		return true;

	}

	/**
	 * Currently accepts every workspace.
	 */
	private boolean checkValidWorkspace(Shell shell, URL url) {
		return true;
	}

}
