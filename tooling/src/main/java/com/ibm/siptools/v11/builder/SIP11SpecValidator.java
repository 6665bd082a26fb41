package com.ibm.siptools.v11.builder;

import com.ibm.siptools.common.plugin.SIPCommonPlugin;
import com.ibm.siptools.common.validation.SIP11ConvergedProjectSpecValidator;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.validation.AbstractValidator;
import org.eclipse.wst.validation.ValidationResult;
import org.eclipse.wst.validation.ValidationState;
import org.eclipse.wst.validation.ValidatorMessage;

/** 
 * Affects: IBM specific SIP(SIP 1.1) Project Builder 
 * Requires: Project is a converged SIP 1.1 using web.xml and sip.xml <br>
 * Effects: Ensures that the useage of xml files in an ipbm sip project confom to the 
 *          jsr116 specification
 */
public class SIP11SpecValidator extends AbstractValidator
{
	/**
	 * Constructor for SIP11SpecValidator.
	 */
	public SIP11SpecValidator()
	{
		super();
	}

	/** Constant type used for markers*/
	private static final String MARKER_TYPE = "com.ibm.siptools.v11.sipProblem";

	/*
	 * @see AbstractValidator#validate 
	 * @param IResource
	 * @return ValidationResult
	 */
	public ValidationResult validate(
		IResource resource,
		int kind,
		ValidationState state,
		IProgressMonitor monitor)
	{
		// Stays null if deleting the old markers throws first; addMarkers then only logs each
		// message and reports nothing on a file.
		IResource sipXML = null;
		ValidationResult vr = null;
		try
		{
			// DEPTH_ZERO clears this resource's own markers of this type only, not those of its
			// children.
			resource.deleteMarkers(MARKER_TYPE, false, IResource.DEPTH_ZERO);
			// when web.xml is validated, the markers are placed on the
			// project's sip.xml, so its old markers are removed as well

			if (resource.getName().equalsIgnoreCase("web.xml"))
			{
				// WebContent/WEB-INF/sip.xml is tried first, then a sip.xml beside the validated
				// web.xml; if neither exists, the web.xml itself becomes the marker target.
				sipXML = getDDFile(resource.getProject(), "sip.xml");
				if (!sipXML.exists())
				{
					sipXML = resource.getParent().findMember("sip.xml");
					if (sipXML == null || sipXML.getType() != IResource.FILE)
					{
						sipXML = resource;
					}
				}
				// Deleting markers is done only when the file exists.
				if (sipXML.exists())
				{
					sipXML.deleteMarkers(MARKER_TYPE, false, IResource.DEPTH_ZERO);
				}

			} //end if
			else
			{
				sipXML = resource;
			}
		}
		catch (CoreException e)
		{
			SIPCommonPlugin.ErrorMessage("ERR: SIP11SpecValidator.validate: coreException:", e);
		}

		SIP11ConvergedProjectSpecValidator specValidator = new SIP11ConvergedProjectSpecValidator();

		// The whole project is checked, whichever of its files triggered this validation.
		specValidator.validate(resource.getProject());

		// if errors or warnings were found, add markers to the sip.xml when web.xml
		// was validated, otherwise to the validated resource
		vr = new ValidationResult();
		if (specValidator.foundErrors())
		{
			addMarkers(specValidator.getErrors(), IMarker.SEVERITY_ERROR, sipXML, vr);
		}

		if (specValidator.foundWarnings())
		{
			addMarkers(specValidator.getWarnings(), IMarker.SEVERITY_WARNING, sipXML, vr);
		}

		return vr;
	}

	/**
	 * Every entry must be a String, or the cast throws ClassCastException. An empty list adds
	 * nothing. A line number of -1 puts the marker on no line.
	 */
	private void addMarkers(List markerList, int type, IResource sipXML, ValidationResult vr)
	{
		int i;
		String Marker;
		ValidatorMessage msg;

		for (i = 0; i < markerList.size(); i++)
		{
			Marker = (String) markerList.get(i);
			SIPCommonPlugin.WarningMessage("SipBuilder.validateConvergeProject Error=" + Marker, null);
			if (sipXML != null)
			{
				msg = ValidatorMessage.create(Marker.toString(), sipXML);
				msg.setAttribute("lineNumber", -1);
				msg.setAttribute("severity", type);
				msg.setType(MARKER_TYPE);
				vr.add(msg);
			}
		}
	}

	/**
	 * Builds a handle without checking existence; for project "/P" and "sip.xml" the path is
	 * "/P/WebContent/WEB-INF/sip.xml".
	 */
	private IFile getDDFile(IProject project, String ddName)
	{
		IWorkspace ws = ResourcesPlugin.getWorkspace();
		IPath pjpath = project.getFullPath();
		IPath contentdir = pjpath.append("WebContent");
		IPath webinf = contentdir.append("WEB-INF");
		IFolder webinfFolder = ws.getRoot().getFolder(webinf);
		return webinfFolder.getFile(ddName);

	}
}
