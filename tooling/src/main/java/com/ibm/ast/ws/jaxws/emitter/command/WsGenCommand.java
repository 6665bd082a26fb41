/*
 * Callers fill the fields through the setters. execute then builds wsgen's command line in
 * arguments(), loads WsGen through a URLClassLoader over classpathURLS, and calls its static
 * doMain reflectively. A non-zero result or any throwable becomes an error status.
 */
package com.ibm.ast.ws.jaxws.emitter.command;

import com.ibm.ast.ws.jaxws.emitter.messages.Messages;
import com.ibm.ast.ws.jaxws.emitter.util.StatusUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Runs the server runtime's wsgen (com.sun.tools.ws.WsGen from the runtime's jars) over a service
 * implementation bean: the portable artifacts, and the WSDL when asked for, go to the output folder.
 */
public class WsGenCommand extends AbstractEmitterCommand {
	/**
	 * A Boolean, so a null set by a caller counts as false in arguments().
	 */
	private Boolean genWSDL = Boolean.FALSE;
	private String javaBeanName;
	private String delegateBeanName;
	private String outputSrcLocation;
	private String projectClasspath;
	private IProject project;
	private String serviceName;
	private String portName;
	private String tns;
	private boolean addExtension;

	public void setGenWSDL(Boolean genWSDL) {
		this.genWSDL = genWSDL;
	}

	public void setJavaBeanName(String javaBeanName) {
		this.javaBeanName = javaBeanName;
	}

	public void setDelegateBeanName(String delegateBeanName) {
		this.delegateBeanName = delegateBeanName;
	}

	public String getDelegateBeanName() {
		return delegateBeanName;
	}

	public void setOutputSrcLocation(String outputSrcLocation) {
		this.outputSrcLocation = outputSrcLocation;
	}

	public void setProjectClasspath(String projectClasspath) {
		this.projectClasspath = projectClasspath;
	}

	public void setProject(IProject project) {
		this.project = project;
	}

	public IProject getProject() {
		return project;
	}

	public void setServiceNameImplBean(String serviceName) {
		this.serviceName = serviceName;
	}

	public void setPortNameImplBean(String portName) {
		this.portName = portName;
	}

	public void setTnsImplBean(String tns) {
		this.tns = tns;
	}

	public void setAddExtension(boolean addExtension) {
		this.addExtension = addExtension;
	}

	/** wsgen's arguments */
	List<String> arguments() {
		List<String> args = new ArrayList<String>();
		if (addExtension)
			args.add("-extension"); //$NON-NLS-1$
		args.add("-cp"); //$NON-NLS-1$
		args.add(projectClasspath);
		// -d and -s both name outputSrcLocation, so the compiled classes and the kept generated
		// sources land in the same folder.
		args.add("-d"); //$NON-NLS-1$
		args.add(outputSrcLocation);
		args.add("-s"); //$NON-NLS-1$
		args.add(outputSrcLocation);
		args.add("-keep"); //$NON-NLS-1$
		if (Boolean.TRUE.equals(genWSDL)) {
			args.add("-wsdl"); //$NON-NLS-1$
			args.add("-r"); //$NON-NLS-1$
			args.add(outputSrcLocation);
			// Example: tns urn:x and serviceName Svc give -servicename {urn:x}Svc, while a null
			// tns passes the bare Svc. Both name options are added only when the WSDL is
			// generated.
			String ns = tns == null ? "" : "{" + tns + "}"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (serviceName != null) {
				args.add("-servicename"); //$NON-NLS-1$
				args.add(ns + serviceName);
			}
			if (portName != null) {
				args.add("-portname"); //$NON-NLS-1$
				args.add(ns + portName);
			}
		}
		args.add(javaBeanName);
		return args;
	}

	public IStatus execute(IProgressMonitor monitor, IAdaptable info) {
		try {
			// This command's own class loader is the parent, so the URLClassLoader looks for WsGen
			// there first and only then in the runtime's jars.
			Class wsgen = loadClass(getClass().getClassLoader(), "com.sun.tools.ws.WsGen"); //$NON-NLS-1$
			Method doMain = wsgen.getMethod("doMain", new Class[] { String[].class }); //$NON-NLS-1$
			// doMain is static, so the invoke target is null; the String[] is wrapped in an
			// Object[] so that it is passed as the single parameter.
			Object result = doMain.invoke(null, new Object[] { arguments().toArray(new String[0]) });
			// A result that is not an Integer, such as null, counts as success; only a non-zero
			// Integer is an error.
			if (result instanceof Integer && ((Integer) result).intValue() != 0)
				return StatusUtils.errorStatus(Messages.MSG_ERROR_WSGEN);
			return Status.OK_STATUS;
		} catch (Throwable t) {
			// Catching Throwable also covers linkage errors raised while loading the runtime's
			// classes.
			return StatusUtils.errorStatus(Messages.MSG_ERROR_WSGEN, t);
		}
	}
}
