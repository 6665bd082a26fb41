package com.ibm.etools.utc.was;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A container for a module in the Application Server
 */
public class Module {

	protected String name;
	/**
	 * ClassLoaderInfo entries for this module; only those with the compound implementation class
	 * are used to pick the classloader.
	 */
	protected List clInfo = new ArrayList();
	
	protected boolean error;
	
	private ClassLoader cl;
	
	protected static final String COMPOUND_CLASSLOADER_IMPL_CLASS = "com.ibm.ws.classloader.CompoundClassLoader";
	
	public Module() {
	}
	
	public ClassLoader getClassLoader() {
		// Only a found loader is cached; a null result is searched again on each call.
		if (cl != null)
			return cl;
		
		// The module paths may not be part of the CompoundClassloader paths.
		// Consequently, we have to look at the paths for each compound classloader to
		// see what Module refers to which set of files.
		
		// Get all the compound classloaders for this Module
		Iterator looseConfigFormatIterator = clInfo.iterator();
		List compoundClassloaders = new ArrayList(clInfo.size());
		while (looseConfigFormatIterator.hasNext()) {
			ClassLoaderInfo info = (ClassLoaderInfo) looseConfigFormatIterator.next();
			if (COMPOUND_CLASSLOADER_IMPL_CLASS.equals(info.implClass)) {
				compoundClassloaders.add(info);
			}
		}
		
		// If we have a single one, then we return that one. Otherwise we need to check the paths
		if(compoundClassloaders.size() == 1) {
			cl = ((ClassLoaderInfo) compoundClassloaders.get(0)).getClassLoader(); 
		}
		else { // otherwise we need to find the one that corresponds to the loose config path
			// details for this module
			int moduleExtensionIndex = name.indexOf(".");
			String moduleNameInPath = "/" + name.substring(0, moduleExtensionIndex) + "/";
			String non_looseConfig_moduleNameInPath = "/" + name + "/";
				
			// compare the path info for each compound classloader
			Iterator compoundClassloadersIterator = compoundClassloaders.iterator();
			
			// The first classloader with any matching path wins; later ones are not checked.
			boolean foundModulePath = false;
			while (compoundClassloadersIterator.hasNext()) {
				ClassLoaderInfo info = (ClassLoaderInfo) compoundClassloadersIterator.next();
				
				for (int i = 0; i < info.paths.length; i++) {
					String path = info.paths[i];
					// see if the path matches the module
					if(path.indexOf(moduleNameInPath) != -1 || 
							path.indexOf(non_looseConfig_moduleNameInPath) != -1) {
						// setup the module's classloader 
						cl = info.getClassLoader();
						foundModulePath = true;
						break; // done with current classloader path iteration because we found a match
					}
				}
				
				if(foundModulePath)
					break; // done with current classloader iteration because we found a match
			}
		}
		return cl;
	}
	
	/**
	 * Matches only the name without its extension, e.g. "/web/" for "web.war"; the name needs a
	 * dot.
	 */
	public boolean isPathOwner(String path) {
		// details for this module
		int moduleExtensionIndex = name.indexOf(".");
		String moduleNameInPath = "/" + name.substring(0, moduleExtensionIndex) + "/";
		
		// see if the path matches the module
		if(path.indexOf(moduleNameInPath) != -1) {
			return true;
		}
		return false;
	}
	
	public String getModuleName() {
		return name;
	}
	
	public String toString() {
		return "Module " + name;
	}
}
