/*
 * Runs the wsgen annotation-processing tool for one Java bean and turns its output into an
 * IStatus. It loads WebServiceAPWrapper reflectively and gives it a classpath and argument list
 * built from the fields set through the setters. The setters must be called before execute,
 * because execute reads outputSrcLocation, javaBeanName, projectClasspath, sourcePath, env and
 * addExtension directly. During the run, the JVM-wide security manager and System.err are swapped
 * out and restored in finally blocks, and the tool's normal and error text are captured into
 * strings. The tool's own status is returned, wrapped together with the captured text when it is
 * an error or a warning.
 */
package com.ibm.ast.ws.jaxws.emitter.was61.command;

import com.ibm.ast.ws.jaxws.emitter.command.AbstractEmitterCommand;
import com.ibm.ast.ws.jaxws.emitter.command.IWebServiceAPCommand;
import com.ibm.ast.ws.jaxws.emitter.messages.Messages;
import com.ibm.ast.ws.jaxws.emitter.plugin.JaxWSEmitterPlugin;
import com.ibm.ast.ws.jaxws.emitter.util.StatusUtils;
import com.ibm.ast.ws.jaxws.emitter.util.StringOutputStream;
import com.ibm.ast.ws.jaxws.emitter.util.ToolsSettings;
import com.sun.mirror.apt.AnnotationProcessorEnvironment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class WebServiceAPCommand extends AbstractEmitterCommand implements IWebServiceAPCommand {
	/**
	 * Used as both the -d and the -s directory of wsgen, and added last to the classpath.
	 */
	private String outputSrcLocation;
	private String javaBeanName;
	private String projectClasspath;
	private String sourcePath;
	/**
	 * Passed to the wrapper constructor as its last argument.
	 */
	private AnnotationProcessorEnvironment env;
	/**
	 * When true, buildArgs puts -extension in front of the other arguments.
	 */
	private boolean addExtension;


	public WebServiceAPCommand() {}

    @Override
    public IStatus execute(IProgressMonitor monitor, IAdaptable info) {
    	// Saved so that finally can restore it. The security manager is process-wide, so it must
    	// be reset even when the tool throws.
    	SecurityManager currentSecurityManager = System.getSecurityManager();
    	boolean isTraceMode = ToolsSettings.isTraceMode();
    	
    	BufferedWriter bufWriter = null;
    	BufferedWriter bufErrWriter = null;
    	IStatus wsgenOutputStatus = null;
    	IStatus retStatus = Status.OK_STATUS;
    	
    	try {
			System.setSecurityManager(ToolsSettings.getSecurityManager());
			// Loaded by name through loadClass with this class's loader. Errors from loading or
			// linking it are handled by the catch blocks below.
			Class compileTool = loadClass(this.getClass().getClassLoader(), "com.ibm.ast.ws.jaxws.emitter.command.WebServiceAPWrapper"); //$NON-NLS-1$
			String classpath = constructClasspath();

			// One folder receives both the generated classes (-d) and the kept sources (-s). -keep
			// keeps the generated sources, and -verbose adds progress text to the captured output.
			String[] args = { "-cp", classpath, javaBeanName, "-d", outputSrcLocation, "-s", outputSrcLocation, "-keep", "-verbose" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			Constructor constructor = compileTool.getConstructor(new Class[] { OutputStream.class, String.class, String.class, String.class, AnnotationProcessorEnvironment.class });
			StringWriter stringWriter = new StringWriter();
			bufWriter = new BufferedWriter(stringWriter);
			// The tool writes its normal output into stringWriter through the StringOutputStream
			// adapter around bufWriter.
			Object tool = constructor.newInstance(new Object[] { new StringOutputStream(bufWriter), "wsgen", javaBeanName, sourcePath, env });
			Method runMethod = compileTool.getMethod("run", new Class[] {String[].class}); //$NON-NLS-1$

			PrintStream originalErrStream = System.err;
			StringWriter errorStringWriter = new StringWriter();
			try {
				bufErrWriter = new BufferedWriter(errorStringWriter);
				// System.err is redirected only for the invoke, so text the tool prints there is
				// captured. The inner finally restores the original stream even when invoke
				// throws.
				System.setErr(new PrintStream(new StringOutputStream(bufErrWriter)));
				runMethod.invoke(tool, new Object[] { buildArgs(args) });
			} finally {
				System.setErr(originalErrStream);
			}
			
			// Flushing moves text still held in the BufferedWriters into the StringWriters;
			// without it, toString could miss the end of the output.
			bufWriter.flush();
			bufErrWriter.flush();
			
			IStatus wsgenErrStatus = null;
			
			// Text captured from System.err becomes an error status, but it is used only when the
			// tool itself reports ERROR.
			if (errorStringWriter.toString().length() > 0) {
				wsgenErrStatus = StatusUtils.errorStatus(errorStringWriter.toString());
			}
			
			// The output is always kept as an info status so it can be wrapped into an error or
			// warning result. It is written to the plugin log only in trace mode.
			wsgenOutputStatus = StatusUtils.infoStatus(stringWriter.toString());
			if (isTraceMode) {
				JaxWSEmitterPlugin.getInstance().getLog().log(wsgenOutputStatus);
			}
			
			Method getStatusMethod = compileTool.getMethod("getStatus");
			
			retStatus = (IStatus) getStatusMethod.invoke(tool);
			int severity = retStatus.getSeverity();
			// INFO and CANCEL severities fall through both branches, and the tool status is
			// returned as is. For example, an ERROR with captured stderr text becomes a
			// multi-status of stderr, output and tool status, in that order.
			if (severity != IStatus.OK) {
				String message = null;
				if (severity == IStatus.ERROR) {
					message = Messages.MSG_ERROR_WSGEN;
					//Let's check if we have caught any error or warning from System.err which might not be available to the caller.
					if (wsgenErrStatus != null) {
						retStatus = StatusUtils.multiStatus(message, new IStatus[] {wsgenErrStatus, wsgenOutputStatus, retStatus});
					} else {
						retStatus = StatusUtils.multiStatus(message, new IStatus[] {wsgenOutputStatus, retStatus});
					}
				} else if (severity == IStatus.WARNING) {
					message = Messages.MSG_WARN_WSGEN;
					retStatus = StatusUtils.multiStatus(message, new IStatus[] {wsgenOutputStatus, retStatus});
				}
			} 
						
			return retStatus;
		} catch (NoClassDefFoundError e) {
			// Reported as the missing 6.1 web services feature pack. This is the only path that
			// reaches the final return, after finally has run.
			retStatus = StatusUtils.errorStatus(Messages.MSG_ERR_WAS61WSFP_MISSING, e);
		} catch (Throwable t) {
			// Any other failure becomes an error status. If the output status was already built,
			// meaning the tool ran before failing, it is combined with that status.
			IStatus exceptionStatus = StatusUtils.errorStatus(Messages.MSG_ERROR_WSGEN, t);
			if (wsgenOutputStatus == null) {
				return exceptionStatus;
			} else {
				return StatusUtils.multiStatus(Messages.MSG_ERROR_WSGEN, new IStatus[] {wsgenOutputStatus, exceptionStatus});
			}
    	} finally {
			System.setSecurityManager(currentSecurityManager);
	    	
			try {
				if (bufWriter != null) {
					bufWriter.close();
				}
			} catch (IOException e) {
				// Ignore
			}
			
			try {
				if (bufErrWriter != null) {
					bufErrWriter.close();
				}
			} catch (IOException e) {
				// Ignore
			}
		}
    	
    	return retStatus;

    }

    /**
     * Joins projectClasspath, the file part of each classpathURLS entry and outputSrcLocation with
     * the platform path separator. For example, on Unix with /p, one URL file:/lib/a.jar and /out,
     * the result is /p:/lib/a.jar:/out. projectClasspath must be set first, because StringBuffer
     * rejects null.
     */
    private String constructClasspath() {
    	StringBuffer buffer = new StringBuffer(projectClasspath);
    	buffer.append(File.pathSeparatorChar);
    	for (int i = 0; i < classpathURLS.length; i++) {
    		buffer.append(classpathURLS[i].getFile()).append(File.pathSeparatorChar);
    	}
    	buffer.append(outputSrcLocation);
		return buffer.toString();
	}

	/**
	 * Returns args unchanged when no extra flag applies. Otherwise the extras come first: with
	 * addExtension, the 9 base arguments become 10, with -extension at index 0.
	 */
	private String[] buildArgs(String[] args) {
		ArrayList<String> tmpArgs = new ArrayList<String>();
		
        if (addExtension) {
        	tmpArgs.add("-extension");
        }
		
		if (tmpArgs.size() == 0) {
			return args;
		}
		
        String[] retArgs = new String[args.length + tmpArgs.size()];
        for (int i = 0; i < tmpArgs.size(); i++) {
        	retArgs[i] = tmpArgs.get(i);
        }
        for (int i = 0; i < args.length; i++) {
        	retArgs[i + tmpArgs.size()] = args[i];
        }
        return retArgs;		
	}

	/**
     * @param outputSrcLocation the outputSrcLocation to set
     */
    public void setOutputSrcLocation(String outputSrcLocation) {
        this.outputSrcLocation = outputSrcLocation;
    }

    /**
     * @param javaBeanName the javaBeanName to set
     */
    public void setJavaBeanName(String javaBeanName) {
        this.javaBeanName = javaBeanName;
    }

	public String getJavaBeanName() {
		return javaBeanName;
	}

	public void setProjectClasspath(String projectClasspath) {
		this.projectClasspath = projectClasspath;
	}

	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}

	public void setAnnotationProcessorEnvironment(AnnotationProcessorEnvironment env) {
		this.env = env;
	}

	public void setAddExtension(boolean addExtension) {
		this.addExtension = addExtension;
	}
	
}
