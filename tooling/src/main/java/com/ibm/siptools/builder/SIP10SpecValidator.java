package com.ibm.siptools.builder;

import com.ibm.siptools.common.plugin.SIPCommonPlugin;
import com.ibm.siptools.common.validation.SIP10ConvergedProjectSpecValidator;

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
 * <p>
 * Spec validator for converged projects. Validates many aspects of a 'normal'
 * project that needs to be converted to a converged project.
 * </p>
 */
public class SIP10SpecValidator extends AbstractValidator
{

  private static final String MARKER_TYPE = "com.ibm.siptools.sipProblem";

  /**
   * Method for validating the sip.xml resource.
   * @param resource the web.xml or sip.xml resource being validated
   * @param kind the kind of validation
   * @param state the validation state
   * @param monitor a progress monitor
   * @return the validation result holding the found problems
   */
  public ValidationResult validate(IResource resource, int kind, ValidationState state, IProgressMonitor monitor)
  {
    IResource sipXML = null;
    try
    {
      // Here we must remove old validation markers; otherwise we'll have a 'build up' of old markers.
      resource.deleteMarkers(MARKER_TYPE, false, IResource.DEPTH_ZERO);
      if (resource.getName().equalsIgnoreCase("web.xml"))
      {
        // Only a handle is returned and the file may not exist, hence the check before deleting
        // its markers.
        sipXML = getDDFile(resource.getProject(), "sip.xml");
        if (!sipXML.exists())
        {
          sipXML = resource.getParent().findMember("sip.xml");
          if (sipXML == null || sipXML.getType() != IResource.FILE)
            sipXML = resource;
        }
        if (sipXML.exists())
          sipXML.deleteMarkers(MARKER_TYPE, false, IResource.DEPTH_ZERO);
      }
      else
      {
        // Any resource not named web.xml is taken to be sip.xml itself.
        sipXML = resource;
      }
    }
    catch (CoreException e)
    {
      SIPCommonPlugin.ErrorMessage("ERR: SIP10SpecValidator.validate: coreException:", e);
    }

    SIP10ConvergedProjectSpecValidator specValidator = new SIP10ConvergedProjectSpecValidator();
    // The whole project is validated whatever resource triggered the call, so a web.xml change
    // reports problems found anywhere in the project.
    specValidator.validate(resource.getProject());

    ValidationResult vr = new ValidationResult();
    if (specValidator.foundErrors())
    {
      List<String> errors = specValidator.getErrors();
      // Problems are always attached to sip.xml, also when validation was started by web.xml.
      addMarkers(errors, IMarker.SEVERITY_ERROR, sipXML, vr);
    }
    if (specValidator.foundWarnings())
    {
      List<String> warnings = specValidator.getWarnings();
      addMarkers(warnings, IMarker.SEVERITY_WARNING, sipXML, vr);
    }

    return vr;
  }

  private void addMarkers(List<String> markerList, int type, IResource sipXML, ValidationResult vr)
  {
    for (String marker : markerList)
    {
      SIPCommonPlugin.WarningMessage("SipBuilder.validateConvergeProject Error=" + marker, null);
      // sipXML is still null when deleting the old markers threw first. In that case the problems
      // are only logged and the result stays empty.
      if (sipXML != null)
      {
        ValidatorMessage msg = ValidatorMessage.create(marker.toString(), sipXML);
        // -1 gives the marker no line to point at.
        msg.setAttribute(IMarker.LINE_NUMBER, -1);
        msg.setAttribute(IMarker.SEVERITY, type);
        msg.setType(MARKER_TYPE);
        vr.add(msg);
      }
    }
  }

  /**
   *
   * @param project
   * @param ddName the deployment descriptor file name.
   * @return the deployment descriptor file in WebContent/WEB-INF.
   */
  private IFile getDDFile(IProject project, String ddName)
  {
    IWorkspace ws = ResourcesPlugin.getWorkspace();
    // IPath is a utility class for managing paths of the form /segment1/segment2/.../segmentN.
    IPath pjpath = project.getFullPath();
    // For project "P" and "sip.xml" the result is /P/WebContent/WEB-INF/sip.xml, whatever folder
    // the project really uses for web content.
    IPath contentdir = pjpath.append("WebContent");
    IPath webinf = contentdir.append("WEB-INF");
    IFolder webinfFolder = ws.getRoot().getFolder(webinf);
    return webinfFolder.getFile(ddName);
  }
}
