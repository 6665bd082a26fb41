package com.ibm.siptools.builder;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;

/**
 * Puts the builder's problems on the file they were found in, as problem markers.
 */
public class SipProblemReportingUtil {
	protected SipProblemReportingUtil() {
	}

	public static void addMarker(IFile file, String message, int lineNumber, int severity) {
		try {
			IMarker marker = file.createMarker(IMarker.PROBLEM);
			marker.setAttribute(IMarker.MESSAGE, message);
			marker.setAttribute(IMarker.SEVERITY, severity);
			// -1 means the problem has no line.
			marker.setAttribute(IMarker.LINE_NUMBER, lineNumber == -1 ? 1 : lineNumber);
		} catch (CoreException e) {
			// the file is gone or its project closed: there is nothing to mark
		}
	}
}
