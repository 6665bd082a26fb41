/*
 * Reports a browser-side error as a problem marker on the workspace file that serves the given
 * URL. The constructor does all the work. It maps the href to a resource through the plugin's
 * URL-to-file tree and skips resources that the JavaScript validator's exclude filters leave out.
 * It then reuses a marker already on the same line or creates a new error marker, and finally asks
 * the plugin to show it. Workspace failures are swallowed and only printed when the debug option
 * is on.
 */
package com.ibm.etools.webtools.debug;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.texteditor.MarkerUtilities;
import org.eclipse.wst.validation.Validator;
import org.eclipse.wst.validation.internal.ContentTypeWrapper;
import org.eclipse.wst.validation.internal.ValManager;
import org.eclipse.wst.validation.internal.model.FilterGroup;

public class FireclipseError {
	private static boolean debug() {
		String debugOption= "com.ibm.etools.webtools.debug/debug"; //$NON-NLS-1$
		String optionValue= Platform.getDebugOption(debugOption);
		return (FireclipsePlugin.getDefault()!=null && FireclipsePlugin.getDefault().isDebugging() && "true".equalsIgnoreCase(optionValue)); //$NON-NLS-1$
	}
	
	private static String JS_CLIENT_VALIDATOR= "org.eclipse.wst.jsdt.web.core.JsBatchValidator";
	/**
	 * Markers are both created and looked up with this type, so a marker of this type (or a
	 * subtype) already on the same line gets updated instead of duplicated.
	 */
	public static final String FIRECLIPSE_MARKER_ID= "com.ibm.etools.webtools.debug.fireclipsemarker"; //$NON-NLS-1$

	public FireclipseError(String href,String message,int line) {
		final UrlsToFileTree urlsToFileTree= FireclipsePlugin.getDefault().getUrlsToFileTree();			
		IResource theResource= null;
		try {
			theResource= urlsToFileTree.getIFileForUrl(href);
		} catch (CoreException e) {
			if (debug())
				e.printStackTrace();
		}
		IMarker  marker= null;
		// A URL with no matching file, or a file excluded from validation, leaves the workspace
		// untouched and shows nothing.
		if (theResource!=null && shouldSynchronized(theResource)) {
			marker= findProblemMarker(message, line, theResource);
			if (marker != null) {
				try {
					// A marker found by line keeps its severity and location; only its message is
					// replaced with the newest one.
					marker.setAttribute(IMarker.MESSAGE, message);
				} catch (CoreException e) {
					if (debug())
						e.printStackTrace();
				}
			} else {
				try {
					marker= createProblemMarker(message, line, IMarker.SEVERITY_ERROR, theResource);
				} catch (CoreException e) {
					if (debug())
						e.printStackTrace();
				} 									
			}
			showMarker(marker);			
		}
	}

	private IMarker findProblemMarker(String message, int lineNumber, IResource resource) {
		IMarker[] markers = null;
		try {
			// DEPTH_ZERO looks only at markers on the resource itself, not on its children.
			markers = resource.findMarkers(FIRECLIPSE_MARKER_ID, true, IResource.DEPTH_ZERO);
		}
		catch (CoreException e) {
			if (debug())
				e.printStackTrace();
			return null;
		}
		if (markers == null)
			return null;
		for (IMarker marker : markers) {
			// Matching is by line alone, so different messages on one line share a single marker,
			// and the first match wins.
			if (MarkerUtilities.getLineNumber(marker) == lineNumber)
				return marker;
		}
		return null;
	}
	protected void showMarker(IMarker marker) {
		FireclipsePlugin.getDefault().showMarker(marker);		
	}

	protected IMarker createProblemMarker(String message, int lineNumber, int severity, IResource resource) throws CoreException {
		IMarker marker = resource.createMarker(FIRECLIPSE_MARKER_ID);

		marker.setAttribute(IMarker.SEVERITY, severity);
		marker.setAttribute(IMarker.MESSAGE, message);
		marker.setAttribute(IMarker.LOCATION, "Line " + lineNumber);
		MarkerUtilities.setLineNumber(marker, lineNumber);
		return marker;
	}
	private boolean shouldSynchronized(IResource resource) {
		boolean shouldSync= true;
		// When the validator is not configured for the project, or has no V2 form, the resource is
		// synchronized by default.
		Validator jsdtVal = ValManager.getDefault().getValidator(JS_CLIENT_VALIDATOR, resource.getProject());
		Validator.V2 jsdtV2;
		if (jsdtVal != null) {
			jsdtV2 = jsdtVal.asV2Validator();
			if (jsdtV2 != null) {
				FilterGroup[] filterGroups= jsdtV2.getGroups();
				// Only exclude groups are checked. The loop stops at the first one whose
				// shouldValidate returns false, which makes the result false.
				for (int i= 0; i < filterGroups.length && shouldSync; i++) {
					if (filterGroups[i].isExclude())
						shouldSync= filterGroups[i].shouldValidate(resource.getProject(), resource, new ContentTypeWrapper());
				}
			}
		}
		return shouldSync;
	}

}
