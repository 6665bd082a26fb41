/*
 * Writes messages and exceptions to the plugin's Eclipse log, each as an ERROR status tagged with
 * the bundle's symbolic name.
 */
package com.ibm.etools.spellcheck.internal;

import com.ibm.etools.spellcheck.SpellCheckPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class Logger {
	/**
	 * Resolved during class initialization, so the first log call must come after the plugin
	 * instance exists.
	 */
	private static final String PLUGIN_ID=SpellCheckPlugin.getDefault().getBundle().getSymbolicName();
	private static final int STATUS_LEVEL=IStatus.ERROR;
	
	protected Logger() {
		//Don't allow instances of this class
	}
	
	public static void log(String msg) {
		SpellCheckPlugin.getDefault().getLog().log(new Status(STATUS_LEVEL,PLUGIN_ID,0,msg,null));
	}
	
	public static void log(String msg, Throwable e) {
		SpellCheckPlugin.getDefault().getLog().log(new Status(STATUS_LEVEL,PLUGIN_ID,0,msg,e));
	}
	
	public static void log(Throwable e) {
		SpellCheckPlugin.getDefault().getLog().log(new Status(STATUS_LEVEL,PLUGIN_ID,0,"",e)); //$NON-NLS-1$
	}
}
