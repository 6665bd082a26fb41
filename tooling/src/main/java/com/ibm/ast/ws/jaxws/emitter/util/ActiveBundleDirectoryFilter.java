package com.ibm.ast.ws.jaxws.emitter.util;

import java.io.File;
import java.io.FileFilter;

import org.osgi.framework.Version;

/**
 * Finds, in a folder of unpacked bundles, the folder of the newest version of one bundle
 * ("name_1.2.3.v2010" beats "name_1.2.0").
 */
public class ActiveBundleDirectoryFilter implements FileFilter {
	private final File parent;
	private final String bundleName;

	public ActiveBundleDirectoryFilter(File parent, String bundleName) {
		this.parent = parent;
		this.bundleName = bundleName;
	}

	public boolean accept(File file) {
		return file.isDirectory() && file.getName().startsWith(bundleName + "_"); //$NON-NLS-1$
	}

	/**
	 * Returns the folder name of the newest version, or null when the folder holds none.
	 */
	public String getActiveBundleDirectoryName() {
		File[] dirs = parent.listFiles(this);
		if (dirs == null)
			return null;
		String newest = null;
		Version newestVersion = null;
		for (File dir : dirs) {
			Version version;
			try {
				version = Version.parseVersion(dir.getName().substring(bundleName.length() + 1));
			} catch (IllegalArgumentException e) {
				continue;
			}
			if (newestVersion == null || version.compareTo(newestVersion) > 0) {
				newest = dir.getName();
				newestVersion = version;
			}
		}
		return newest;
	}
}
