package com.ibm.ast.ws.jaxws.deployer;

import java.io.File;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;

/**
 * The class path of a Java project as the tools run outside the workbench need it: its output
 * folder and its resolved library and project entries, as file-system paths.
 */
public class ProjectPathResolver {
	private final IJavaProject javaProject;
	private String projectClasspath = ""; //$NON-NLS-1$

	public ProjectPathResolver(IJavaProject javaProject) {
		this.javaProject = javaProject;
	}

	/**
	 * Reads the class path; a project whose class path can't be read (closed, not a Java project)
	 * gives an empty one.
	 */
	public void initProjectClassPath() {
		try {
			projectClasspath = read();
		} catch (JavaModelException e) {
			projectClasspath = ""; //$NON-NLS-1$
		}
	}

	private String read() throws JavaModelException {
		StringBuilder cp = new StringBuilder(location(javaProject.getOutputLocation()));
		for (IClasspathEntry entry : javaProject.getResolvedClasspath(true)) {
			String path;
			switch (entry.getEntryKind()) {
			case IClasspathEntry.CPE_LIBRARY:
				path = location(entry.getPath());
				break;
			case IClasspathEntry.CPE_PROJECT:
				path = location(entry.getPath());
				break;
			case IClasspathEntry.CPE_SOURCE:
				path = entry.getOutputLocation() == null ? null : location(entry.getOutputLocation());
				break;
			default:
				path = null;
			}
			if (path != null && path.length() > 0)
				cp.append(File.pathSeparatorChar).append(path);
		}
		return cp.toString();
	}

	/** a workspace path's place on disk; a path outside the workspace as it is */
	private static String location(IPath path) {
		IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
		IPath location = resource == null ? path : resource.getLocation();
		return location == null ? "" : location.toOSString(); //$NON-NLS-1$
	}

	public String getProjectClasspath() {
		return projectClasspath;
	}
}
