/*
 * Plugin class that stores the instance the platform constructs in a static field, so the static
 * helpers can reach its bundle. It also returns a logger keyed by the plugin id, and it resolves
 * the bundle root to a local file path.
 */
package com.ibm.etools.portlet.wizard.ibm;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Logger;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;

public class IBMPortletWizardPlugin extends AbstractUIPlugin {

	private static IBMPortletWizardPlugin plugin;
	public static final String PLUGIN_ID = "com.ibm.etools.portlet.wizard.ibm"; //$NON-NLS-1$
	
	public IBMPortletWizardPlugin() {
		// getDefault returns the instance that was constructed last, and it returns null until one
		// exists.
		plugin = this;
	}
	
	public static IBMPortletWizardPlugin getDefault(){
		return plugin;
	}
	
	/**
	 * Return a logging object for this plugin.
	 */
	public static Logger getLogger() {

		return Logger.getLogger(PLUGIN_ID);
	}


	/**
	 * Returns the path of this plugin's installation directory.
	 */
	public static String getPluginInstallLocation() {
		String pathname = null;
		
		Bundle b = IBMPortletWizardPlugin.getDefault().getBundle();
		if (b == null) {
			return null;
		}
		URL url;
		if (b != null){
			url = b.getEntry("/"); //$NON-NLS-1$
		try {
				// toFileURL turns the bundle root entry into a file: URL, so getFile yields a file
				// system path. On IOException the trace is printed and null is returned.
				pathname = FileLocator.toFileURL(url).getFile();
				return pathname;
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		
		return null;
	}
}
