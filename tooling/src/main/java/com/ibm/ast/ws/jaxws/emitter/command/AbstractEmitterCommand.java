package com.ibm.ast.ws.jaxws.emitter.command;

import java.net.URL;

import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelOperation;

/**
 * Base of the emitter's commands that run a tool of the server runtime: the runtime's jars
 * (classpathURLS) and the loading of the tool's class.
 */
public abstract class AbstractEmitterCommand extends AbstractDataModelOperation {
	protected URL[] classpathURLS = new URL[0];

	public void setClasspathURLS(URL[] classpathURLS) {
		this.classpathURLS = classpathURLS;
	}

	/**
	 * Loads className from the runtime's jars, with parent as the parent loader.
	 */
	protected Class loadClass(ClassLoader parent, String className) throws ClassNotFoundException {
		return Class.forName(className, true, new java.net.URLClassLoader(classpathURLS, parent));
	}
}
