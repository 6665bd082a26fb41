/*
 * Describes one class loader by its paths, module names, depth, delegation flag and implementation
 * class name, and builds a URL class loader from that description when first asked.
 * getClassLoaderInfo interns instances in a static list by equals, so equal descriptions share one
 * object and therefore one cached loader. getClassLoader turns each path into a file URL and
 * chains to the parent's loader, building parents recursively. The loader is cached on first build
 * and setters do not reset it, so all fields must be set before the first getClassLoader call.
 */
package com.ibm.etools.utc.was;

import com.ibm.etools.utc.FixedURLClassLoader;
import com.ibm.etools.utc.UTC;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A container for classloader information
 */
public class ClassLoaderInfo {

	protected String[] paths;
	protected String[] modules;
	protected int depth;
	
	protected boolean delegationMode = false;
	protected String implClass;
	
	protected ClassLoader classLoader;
	protected ClassLoaderInfo parent;
	
	/**
	 * Shared by all instances and never shrunk; lookups scan it linearly with equals.
	 */
	protected static List list = new ArrayList();

	/**
	 * Returns a unique ClassLoaderInfo. If this one already exists, return it.
	 */
	public static ClassLoaderInfo getClassLoaderInfo(ClassLoaderInfo cli) {
		// contains and indexOf call equals, which calls implClass.equals, so implClass must be set
		// before an instance is interned.
		if (list.contains(cli)) {
			int ind = list.indexOf(cli);
			return (ClassLoaderInfo) list.get(ind);
		} else {
			list.add(cli);
			return cli;
		}
	}

	public void setParent(ClassLoaderInfo parent) {
		this.parent = parent;
	}

	public void setImplClass(String s) {
		implClass = s;
	}
	
	public void setPaths(String[] p) {
		paths = p;
	}
	
	public void setModules(String[] m) {
		modules = m;
	}

	public void setDelegationMode(boolean b) {
		delegationMode = b;
	}
	
	public void setDepth(int d) {
		depth = d;
	}
	
	/**
	 * Built from depth, delegation mode, implClass and modules only, so two descriptions that
	 * differ just in paths give the same string.
	 */
	public String getHash() {
		StringBuffer sb = new StringBuffer();
		sb.append(depth + ", ");
		sb.append(delegationMode + ", ");
		sb.append(implClass + "\n");
		
		if (modules != null) {
			int size = modules.length;
			sb.append(size);
			for (int i = 0; i < size; i++)
				sb.append(" " + modules[i]);
		}
		return sb.toString();
	}
	
	/**
	 * Return true if this classloader references the UTC module
	 */
	public boolean isDuplicate() {
		// A description with no module array counts as not holding UTC.war.
		if (modules == null)
			return false;
		int size = modules.length;
		for (int i = 0; i < size; i++)
			if ("UTC.war".equals(modules[i]))
				return true;
		return false;
	}

	public ClassLoader getClassLoader() {
		// Returns the cached loader after the first build; with no paths nothing is built and the
		// current field, possibly null, is returned.
		if (classLoader != null || paths == null)
			return classLoader;
		
		UTC.log("Creating classloader: " + toString());
		// create classloader
		int size = paths.length;
		URL[] urls = new URL[size];
		for (int i = 0; i < size; i++) {
			try {
				// Backslashes are replaced in a local copy, so the stored array stays as given
				// for later equals and toString calls.
				String path = paths[i].replace('\\', '/');
				
				try {
					String s = path;
					// Strips a leading "file:" only; the result is used just for the directory
					// test, while the URL is built from path.
					int ind = s.indexOf("file:");
					if (ind == 0)
						s = s.substring(ind + 5);
					
					if (s.indexOf(":") == -1) {
						while (s.indexOf("//") == 0)
							s = s.substring(1);
					} else if (s.indexOf("/") == 0)
						s = s.substring(1);
						
					File f = new File(s);
					// if the path refers to a directory that doesn't end with a slash then add the slash so that classloader know to look inside directory
					if (f.exists() && f.isDirectory() && !path.endsWith("/")) {
						UTC.log("Adding ending slash to " + path);
						path = path + "/";
					}
				} catch (Exception e) {
					UTC.log("Error trying to check file: " + e.getMessage());
				}
				
				UTC.log("  " + i + ": " + path);
				// Paths without the scheme get a leading slash and "file:", e.g. "C:/lib/a.jar"
				// becomes "file:/C:/lib/a.jar".
				if (path.startsWith("file:"))
					urls[i] = new URL(path);
				else {
					if (!path.startsWith("/"))
						path = "/" + path;
					urls[i] = new URL("file:" + path);
				}
			} catch (Exception e) {
				// A path that fails here leaves its slot in urls null and the loop moves on to the
				// next path.
				UTC.log("Error getting classloader: " + e.getMessage());
			}
		}
		
		UTC.log("parent=" + parent + ", depth=" + depth);
		// A parent whose modules include UTC.war is bypassed and the loader of this class becomes
		// the parent instead.
		if (parent == null || parent.isDuplicate())
			classLoader = new FixedURLClassLoader(urls, getClass().getClassLoader());
		else
			classLoader = new FixedURLClassLoader(urls, parent.getClassLoader());
		
		// log the parent chain of the new classloader
		UTC.log("Classloader trace:");
		ClassLoader cl = classLoader;
		// Stops at the system loader or at a null parent, so only loaders above it are logged.
		while (cl != null && !cl.equals(ClassLoader.getSystemClassLoader())) {
			UTC.log("   " + cl);
			cl = cl.getParent();
		}
		return classLoader;
	}

	/**
	 * Compares every described field but neither parent nor the cached loader; module and path
	 * arrays must match element by element in order.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof ClassLoaderInfo))
			return false;
		
		ClassLoaderInfo cli = (ClassLoaderInfo) o;
		if (depth != cli.depth)
			return false;
		if (delegationMode != cli.delegationMode)
			return false;
		if (!implClass.equals(cli.implClass))
			return false;
		if (modules == null && cli.modules != null)
			return false;
		if (modules != null && cli.modules == null)
			return false;
		// Lengths are checked before the element loops so those loops never index past the other
		// object's arrays.
		if (modules != null && modules.length != cli.modules.length)
			return false;
		if (paths == null && cli.paths != null)
			return false;
		if (paths != null && cli.paths == null)
			return false;
		if (paths != null && paths.length != cli.paths.length)
			return false;
		
		if (modules != null) {
			int size = modules.length;
			for (int i = 0; i < size; i++)
				if (!modules[i].equals(cli.modules[i]))
					return false;
		}
		
		if (paths != null) {
			int size = paths.length;
			for (int i = 0; i < size; i++)
				if (!paths[i].equals(cli.paths[i]))
					return false;
		}
		
		return true;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer("ClassLoaderInfo [");
		sb.append(depth + ", ");
		sb.append(delegationMode + ", ");
		sb.append(implClass + "\n");
		
		sb.append("  m: ");
		if (modules != null) {
			int size = modules.length;
			sb.append(size);
			for (int i = 0; i < size; i++)
				sb.append(" " + modules[i]);
		}
		sb.append("\n");
		sb.append("  p: ");
		if (paths != null) {
			int size = paths.length;
			sb.append(size);
			for (int i = 0; i < size; i++)
				sb.append(" " + paths[i]);
		}
		sb.append("]\n");
		return sb.toString();
	}
}
