package com.ibm.rcl.borrow;

import java.io.File;
import java.net.URL;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the borrow client bundle.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.ibm.rcl.borrow"; //$NON-NLS-1$

	private static Activator plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * The folder the product is installed in (osgi.install.area), ending with a separator.
	 */
	public static String getInstallLocation() throws Exception {
		URL installArea = new URL(System.getProperty("osgi.install.area")); //$NON-NLS-1$
		return new File(installArea.getFile()).getAbsolutePath() + File.separator;
	}
}
