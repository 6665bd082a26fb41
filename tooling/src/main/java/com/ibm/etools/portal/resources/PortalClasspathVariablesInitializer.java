/*
 * Binds portal classpath variables on demand for Eclipse JDT. When JDT asks initialize for a
 * variable name, the matching branch sets that variable to one of two kinds of path. Plugin-dir
 * names get a runtime location from WPSRuntimeLocator, chosen by a byte argument. Resource-dir
 * names get a versioned subfolder under the resources plugin root from PortalResourcesPlugin.
 * Names outside the twelve constants are ignored.
 */
package com.ibm.etools.portal.resources;

import com.ibm.etools.portal.runtime.core.internal.WPSRuntimeLocator;

import org.eclipse.jdt.core.ClasspathVariableInitializer;
import org.eclipse.jdt.core.JavaCore;

public class PortalClasspathVariablesInitializer extends ClasspathVariableInitializer {

	private static final String WPS_V4_PLUGINDIR = "WPS_PLUGINDIR";
	private static final String WPS_V5_PLUGINDIR = "WPS_V5_PLUGINDIR";
	private static final String WPS_V6_PLUGINDIR = "WPS_V6_PLUGINDIR";
	private static final String WPS_V61_PLUGINDIR = "WPS_V61_PLUGINDIR";
    private static final String WPS_V61_WAS7_PLUGINDIR = "WPS_V61_WAS7_PLUGINDIR";
    private static final String WPS_V70_PLUGINDIR = "WPS_V70_PLUGINDIR";
	/**
	 * The strings, not the field names, are what initialize compares against, and the 6.1, 6.1 on
	 * WAS 7 and 7.0 resource names have no underscore before RESOURCEDIR.
	 */
	private static final String WPS_V4_RESOURCEDIR = "WPS_RESOURCEDIR";
	private static final String WPS_V5_RESOURCEDIR = "WPS_V5_RESOURCEDIR";
	private static final String WPS_V6_RESOURCEDIR = "WPS_V6_RESOURCEDIR";
	private static final String WPS_V61_RESOURCEDIR = "WPS_V61RESOURCEDIR";
    private static final String WPS_V61_WAS7_RESOURCEDIR = "WPS_V61_WAS7RESOURCEDIR";
    private static final String WPS_V70_RESOURCEDIR = "WPS_V70RESOURCEDIR";
	
	public PortalClasspathVariablesInitializer() {
		super();

	}

	/**
	 * Each branch calls JavaCore.setClasspathVariable with a null progress monitor. Any exception
	 * is swallowed, which leaves the variable unbound. This includes a NullPointerException from
	 * append when the plugin root was never resolved and getResourcePluginLocation returns null.
	 */
	public void initialize(String variable) {
		try {
			if (WPS_V4_PLUGINDIR.equals(variable)) {
				// The V4 and V5 names both pass byte 1, so they resolve to the same runtime
				// location; later versions pass 6, 8, 10 and 12.
				JavaCore.setClasspathVariable(variable,WPSRuntimeLocator.getCompatibleRuntimeLocation((byte)1),null);
			} else if (WPS_V5_PLUGINDIR.equals(variable)) {
				JavaCore.setClasspathVariable(variable,WPSRuntimeLocator.getCompatibleRuntimeLocation((byte)1),null);
			} else if (WPS_V6_PLUGINDIR.equals(variable)) {
				JavaCore.setClasspathVariable(variable,WPSRuntimeLocator.getCompatibleRuntimeLocation((byte)6),null);				
			} else if (WPS_V61_PLUGINDIR.equals(variable)) {
				JavaCore.setClasspathVariable(variable,WPSRuntimeLocator.getCompatibleRuntimeLocation((byte)8),null);				
			} else if (WPS_V61_WAS7_PLUGINDIR.equals(variable)) {
                JavaCore.setClasspathVariable(variable,WPSRuntimeLocator.getCompatibleRuntimeLocation((byte)10),null);                
            } else if (WPS_V70_PLUGINDIR.equals(variable)) {
                JavaCore.setClasspathVariable(variable,WPSRuntimeLocator.getCompatibleRuntimeLocation((byte)12),null);               
			} else if (WPS_V4_RESOURCEDIR.equals(variable)) {			
				// The V4 and V5 resource names both resolve to the v50 subfolder of the plugin
				// root.
				JavaCore.setClasspathVariable(variable,PortalResourcesPlugin.getWPS50ResourceLocation(),null);
			} else if (WPS_V5_RESOURCEDIR.equals(variable)) {
				JavaCore.setClasspathVariable(variable,PortalResourcesPlugin.getWPS50ResourceLocation(),null);
			} else if (WPS_V6_RESOURCEDIR.equals(variable)) {
				JavaCore.setClasspathVariable(variable,PortalResourcesPlugin.getWPS60ResourceLocation(),null);				
			} else if (WPS_V61_RESOURCEDIR.equals(variable)) {
				JavaCore.setClasspathVariable(variable,PortalResourcesPlugin.getWPS61ResourceLocation(),null);				
			} else if (WPS_V61_WAS7_RESOURCEDIR.equals(variable)) {
                JavaCore.setClasspathVariable(variable,PortalResourcesPlugin.getWPS61_WAS7ResourceLocation(),null);             
			} else if (WPS_V70_RESOURCEDIR.equals(variable)) {
                JavaCore.setClasspathVariable(variable,PortalResourcesPlugin.getWPS70ResourceLocation(),null);              

			}
		} catch (Exception e) {
			// do nothing
		}
	}	
}
