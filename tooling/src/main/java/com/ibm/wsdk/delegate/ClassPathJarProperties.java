/*
 * Parses one colon-separated class path line into a jar or plugin location, plus flags for its
 * kind. The constructor reads the first token as the entry type and resolves the remaining tokens
 * against the Eclipse, application server or toolkit home directory passed in. Plugin entries list
 * the directory, keep the names that start with the plugin name plus an underscore, and take the
 * name that sorts last. Callers read the results afterwards through the getters. A null or blank
 * line leaves every flag false and the jar file null.
 */
package com.ibm.wsdk.delegate;

import java.io.File;
import java.io.FilenameFilter;
import java.util.StringTokenizer;

public class ClassPathJarProperties {

	/**
	 * Entry type keywords are matched against the first token, and SEPARATOR splits the line into
	 * tokens.
	 */
	private final String RUNTIMEJAR = "runtimejar";
	private final String SEPARATOR = ":";
	private final String ECLIPSEPLUGINJAR = "eclipsepluginjar";
	private final String ECLIPSEPLUGIN = "eclipseplugin";
	private final String WSDKHOMEDIR = "wsdkhome";

	/**
	 * Token positions in the line. For the wsdkhome type, slot 2 holds the archive type and slot 3
	 * the jar path or plugin name.
	 */
	private final int INDEX_CLASSPATH_TYPE = 0;
	private final int INDEX_RELATIVE_PATH = 1;
	private final int INDEX_PLUGIN_NAME = 2;
	private final int INDEX_PLUGIN_JAR_PATH = 3;

	private boolean runtimeJar = false;
	private boolean eclipsePlugin = false;
	private String path;
	private boolean pluginVersionJar = false;
	private boolean jarredPlugin = false;
	private File jarFile;

	public ClassPathJarProperties(String classpathLine, String WSAD_dir,
			String WAS_HOME_dir, String WSDK_HOME_dir) {
		super();

		if (classpathLine == null) {
			return;
		}

		if (classpathLine.trim().equals("")) {
			return;
		}

		// StringTokenizer drops empty tokens, so "a::b" gives two tokens. Each branch expects
		// enough tokens for its type: four for eclipseplugin, eclipsepluginjar and wsdkhome, and
		// two for runtimejar. An unknown type leaves all flags false.
		StringTokenizer text = new StringTokenizer(classpathLine, SEPARATOR);
		String[] strings = new String[text.countTokens()];
		int index = 0;
		while (text.hasMoreTokens()) {
			strings[index++] = text.nextToken();
		}

		String classpathType = strings[INDEX_CLASSPATH_TYPE];
		// this jar requires eclipse installation directory
		if (classpathType.equals(ECLIPSEPLUGIN)) {
			// For example, "eclipseplugin:plugins:org.x:lib/a.jar" with plugin folders org.x_1.0
			// and org.x_2.0 resolves to WSAD_dir/plugins/org.x_2.0/lib/a.jar.
			String relative_path = strings[INDEX_RELATIVE_PATH];
			String plugin_name = strings[INDEX_PLUGIN_NAME];
			File eclipseClasspathDirectory = new File(WSAD_dir
					+ File.separatorChar + relative_path);
			if (eclipseClasspathDirectory.exists() == true
					&& eclipseClasspathDirectory.isDirectory() == true) {
				File[] candidates = eclipseClasspathDirectory
						.listFiles(new EclipsePluginFileNameFilter(plugin_name));
				eclipseClasspathDirectory = getLatestPlugin(candidates,
						plugin_name, false);
				if (eclipseClasspathDirectory != null) {
					jarFile = new File(eclipseClasspathDirectory.getAbsolutePath()
							+ File.separatorChar
							+ strings[INDEX_PLUGIN_JAR_PATH]);
				}
			}
			// The flags are set even when the directory or a matching plugin is absent, so callers
			// still see a plugin entry whose jar file is null.
			runtimeJar = false;
			eclipsePlugin = true;
			jarredPlugin = false;
			return;
		}

		// this jar is a jarred eclipse plugin
		if (classpathType.equals(ECLIPSEPLUGINJAR)) {
			String relative_path = strings[INDEX_RELATIVE_PATH];
			String plugin_name = strings[INDEX_PLUGIN_NAME];
			File eclipseClasspathDirectory = new File(WSAD_dir
					+ File.separatorChar + relative_path);
			if (eclipseClasspathDirectory.exists() == true
					&& eclipseClasspathDirectory.isDirectory() == true) {
				File[] candidates = eclipseClasspathDirectory
						.listFiles(new EclipsePluginFileNameFilter(plugin_name));
				// Here the matched directory entry is itself the jar, not a folder holding one.
				jarFile = getLatestPlugin(candidates, plugin_name, true);
			}
			runtimeJar = false;
			eclipsePlugin = true;
			jarredPlugin = true;
			return;
		}

		// jar is in the Application Server runtime dir

		if (classpathType.equals(RUNTIMEJAR)) {
			jarFile = new File(WAS_HOME_dir + File.separatorChar
					+ strings[INDEX_RELATIVE_PATH]);
			runtimeJar = true;
			eclipsePlugin = false;
			jarredPlugin = false;
			return;
		}

		if (classpathType.equals(WSDKHOMEDIR)) {
			String relative_path = strings[INDEX_RELATIVE_PATH];
			String archiveType = strings[INDEX_PLUGIN_NAME];

			// Any archive type other than "jar" is treated as a jarred plugin whose name is in
			// slot 3.
			if (archiveType.equals("jar")) {
				jarFile = new File(WSDK_HOME_dir + File.separatorChar
						+ relative_path + File.separatorChar
						+ strings[INDEX_PLUGIN_JAR_PATH]);
				runtimeJar = true;
				eclipsePlugin = false;
				jarredPlugin = false;
			} else {
				String plugin_name = strings[INDEX_PLUGIN_JAR_PATH];
				File eclipseClasspathDirectory = new File(WSDK_HOME_dir
						+ File.separatorChar + relative_path);
				if (eclipseClasspathDirectory.exists() == true
						&& eclipseClasspathDirectory.isDirectory() == true) {
					File[] candidates = eclipseClasspathDirectory
							.listFiles(new EclipsePluginFileNameFilter(
									plugin_name));
					jarFile = getLatestPlugin(candidates, plugin_name, true);
				}
				runtimeJar = false;
				eclipsePlugin = true;
				jarredPlugin = true;
				return;
			}
		}
	}

	public boolean isJarredPlugin() {
		return jarredPlugin;
	}

	public String getPath() {
		return this.path;
	}

	public boolean isPluginVersionJar() {
		return this.pluginVersionJar;
	}

	public boolean isRuntimeJar() {
		return this.runtimeJar;
	}

	public boolean isEclipsePlugin() {
		return this.eclipsePlugin;
	}

	/**
	 * Returns the candidate whose file name is greatest by String.compareTo, for example org.x_2.0
	 * over org.x_1.0. The comparison goes character by character, so org.x_10.0 loses to
	 * org.x_9.0. Neither pluginName nor jarredPlugin affects the result.
	 */
	private File getLatestPlugin(File[] plugins, String pluginName,
			boolean jarredPlugin) {

		File chosenPlugin = null;

		if (plugins.length == 1) {
			return plugins[0];
		}

		if (plugins.length == 0) {
			return null;
		}

		chosenPlugin = plugins[0];
		for (int i = 1; i < plugins.length; i++) {

			if ((plugins[i].getName().compareTo(chosenPlugin.getName()) > 0)) {
				chosenPlugin = plugins[i];
			}

		}
		return chosenPlugin;
	}

	class EclipsePluginFileNameFilter implements FilenameFilter {
		private String pluginName;

		EclipsePluginFileNameFilter(String name) {
			pluginName = name;
		}

		public boolean accept(File dir, String name) {
			// Requiring the underscore keeps org.x from matching org.xy_1.0.
			if (name.startsWith(pluginName + "_")) {
				return true;
			}
			return false;
		}
	}

	public File getJarFile() {
		return this.jarFile;
	}
}
