/*
 * Plugin activator that keeps a static reference to itself for the other classes, requests a
 * license after the framework starts it and shuts down the spell-check engine when it stops.
 */
package com.ibm.etools.spellcheck;

import com.ibm.cic.licensing.common.LicenseCheck;
import com.ibm.etools.spellcheck.internal.JFrostSpellChecker;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class SpellCheckPlugin  extends AbstractUIPlugin {
	private static SpellCheckPlugin plugin;
	
	public SpellCheckPlugin() {
		super();
		// Set on construction; getDefault returns null until this constructor has run.
		plugin=this;
	}
	
	/**
	 * Returns the shared instance for this plugin
	 */
	public static SpellCheckPlugin getDefault() {
		return plugin;
	}	
	
	/**
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		
		//LicenseCheck
		LicenseCheck.requestLicense(this,
				"com.ibm.etools.webedit.editor.feature", //$NON-NLS-1$
				"7.0.0"); //$NON-NLS-1$
	}
	
	/**
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// The engine is shut down before the superclass's stop processing runs.
		JFrostSpellChecker.shutdownJFrost();
		super.stop(context);
	}
}
