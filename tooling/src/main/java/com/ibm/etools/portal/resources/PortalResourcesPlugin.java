package com.ibm.etools.portal.resources;

import java.net.URL;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The static fields are filled in by the constructor, so the lookups below only work once the
 * plugin instance exists.
 */
public class PortalResourcesPlugin extends AbstractUIPlugin {
	
	private static PortalResourcesPlugin plugin;
	private static IPath pluginRoot;  

	public PortalResourcesPlugin() {
		super();
		plugin = this;
		try {
			IPath pluginPath = new Path(getBundle().getEntry("/").toExternalForm()).removeTrailingSeparator();
			URL pluginURL = new URL(pluginPath.toString());
			// Converting to a local URL lets getFile return a filesystem path rather than a bundle
			// entry path.
			pluginURL = Platform.asLocalURL(pluginURL);
			// If any step above throws, pluginRoot stays null. Every append in the resource
			// lookups below then throws a NullPointerException.
			pluginRoot = new Path(pluginURL.getFile());
		} catch (Exception e) {
			// do nothing
		}
	}

	/**
	 * Returns the shared instance.
	 */
	public static PortalResourcesPlugin getDefault() {
		return plugin;
	}
	
	/**
	 * Returns the root of the 4.2 resources directory in the plugin.
	 */
	public static IPath getWPS42ResourceLocation() {
		return getResourcePluginLocation().append("v42");
	}

	/**
	 * Returns the root of the 5.0 resources directory in the plugin.
	 */
	public static IPath getWPS50ResourceLocation() {
		return getResourcePluginLocation().append("v50");
	}

	/**
	 * Returns the root of the 5.1 resources directory in the plugin.
	 */
	public static IPath getWPS51ResourceLocation() {
		return getResourcePluginLocation().append("v51");
	}
	
	/**
	 * Returns the root of the 6.0 resources directory in the plugin.
	 */
	public static IPath getWPS60ResourceLocation() {
		return getResourcePluginLocation().append("v60");
	}
	
	
	/**
	 * Returns the root of the 6.1 resources directory in the plugin.
	 */
	public static IPath getWPS61ResourceLocation() {
		return getResourcePluginLocation().append("v61");
	}
	
	/**
	 * Returns the root of the 6.1 on WAS 7 resources directory in the plugin.
	 */
	public static IPath getWPS61_WAS7ResourceLocation() {
        return getResourcePluginLocation().append("v61.was7");
    }
	
	/**
     * Returns the root of the 7.0 resources directory in the plugin.
     */
    public static IPath getWPS70ResourceLocation() {
        return getResourcePluginLocation().append("v7");
    }
	
	/**
	 * Returns the root of the resources plugin location.
	 */
	public static IPath getResourcePluginLocation() {
		// This is null until the constructor has resolved the root successfully.
		return pluginRoot;
	}
}
