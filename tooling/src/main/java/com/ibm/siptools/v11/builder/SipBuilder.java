package com.ibm.siptools.v11.builder;

import com.ibm.siptools.common.plugin.ResourceHandler;
import com.ibm.siptools.common.plugin.SIPCommonPlugin;
import com.ibm.siptools.v11.merge.ConvergedProjectMergeManager;
import com.ibm.siptools.v11.plugin.SIP11ToolsPlugin;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jst.j2ee.project.JavaEEProjectUtilities;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.xml.sax.SAXException;

/**
 * This builder merges the sip.xml and web.xml deployment descriptors for a
 * converged SIP/HTTP project.
 * <p>
 * Whether the merge is done, and whether the user is prompted first, is
 * controlled by the "sartowar" and "promptonsave" preferences.
 * <p>
 * The prompt dialog also provides a "show again" toggle to control whether
 * future dialog boxes appear.
 * <p>
 * When the merge is not run, a SIP problem marker is added to the sip.xml.
 */
public class SipBuilder extends IncrementalProjectBuilder
{

	/** Flag indicating if web.xml is open in a dirty editor */
	boolean webDirty = false;

	/** Editor Part of web.xml */
	IEditorPart webEditor = null;

	/** Builder ID for registration. */
	public static final String BUILDER_ID = "com.ibm.siptools.v11.sipBuilder";

	/**
	 * Using SipDeltaVisitor, merge sip.xml and web.xml
	 *  for added and changed resources during an incremental build
	 */
	class SipDeltaVisitor implements IResourceDeltaVisitor
	{

		/*
		* @see IResourceDeltaVisitor#visit(IResourceDelta)
		*/
		public boolean visit(IResourceDelta delta) throws CoreException
		{
			IResource resource = delta.getResource();
			switch (delta.getKind())
			{
				case IResourceDelta.ADDED :
					// handle added resource
					mergeSipAndWar(resource);
					break;
				// Removed resources are ignored, so deleting sip.xml triggers no merge.
				case IResourceDelta.REMOVED :
					// handle removed resource
					break;
				case IResourceDelta.CHANGED :
					// handle changed resource
					mergeSipAndWar(resource);
					break;
			}
			//return true to continue visiting children.
			return true;
		}
	}

	/**
	 * Using SipResourceVisitor, merge sip.xml and web.xml
	 * 	 for every resource of the project during a full build
	 */
	class SipResourceVisitor implements IResourceVisitor
	{

		/**
		 * @see IResourceVisitor#visit(IResource)
		 */
		public boolean visit(IResource resource)
		{
			mergeSipAndWar(resource);
			//return true to continue visiting children.
			return true;
		}
	}

	/** The reply from the dialog panel */
	private boolean userReply = false;

	/**
	 * Add a new SIP problem marker on the specified
	 * file. Severity may be ERROR, WARNING or INFO
	 */
	private void addMarker(IFile file, String message, int lineNumber, int severity)
	{
		SipProblemReportingUtil.addMarker(file, message, lineNumber, severity);
	}

	/**
	 * Determine what kind of build has been requested and call 
	 * the appropriate build method.
	 * @exception CoreException
	 * @param kind
	 * @param args
	 */
	protected IProject[] build(int kind, Map args, IProgressMonitor monitor) throws CoreException
	{
		if (kind == FULL_BUILD)
		{
			fullBuild(monitor);
		}
		else
		{
			IResourceDelta delta = getDelta(getProject());
			if (delta == null)
			{
				fullBuild(monitor);
			}
			else
			{
				incrementalBuild(delta, monitor);
			}
		}
		return null;
	}

	/**
	 * Merge the sip.xml and web.xml of a converged project when the sip.xml is built.
	 * If the workspace is marked as holding a new project, the marker is reset to
	 *          "existing project" and no merge is done.
	 * If the merge action requested the merge, it is done without prompt.
	 * If no prompt is wanted and the merge preference is set, the merge is done
	 *          without prompt; otherwise the user is asked.
	 * @param resource
	 */
	private void mergeSipAndWar(IResource resource)
	{

		// Checked before the resource, so every visited resource costs one project-type lookup.
		Boolean isConvergeProj =
			JavaEEProjectUtilities.isProjectOfType(getProject(), "jsr116.sip");

		// short-circuit out if not sip.xml or not a converged project
		if (!isConvergeProj || !(resource instanceof IFile) || !resource.getName().equals("sip.xml"))
		{
			return;
		}
		// create a name for testing if new project
		QualifiedName qn = new QualifiedName(null, "TrackNewProject");
		try
		{
			// get the resource session property
			String newProjProperty =
				(String) getProject().getWorkspace().getRoot().getSessionProperty(qn);
			// if it is not set to new project then assume is "existing project"
			if (newProjProperty == null || !newProjProperty.equals("new project"))
			{
				// check whether the merge action requested the merge
				qn = new QualifiedName(null, "do merge from Action");
				String mergeActionProperty = (String) getProject().getSessionProperty(qn);
				if (mergeActionProperty != null && mergeActionProperty.equals("merge action initiated"))
				{
					// unset property
					getProject().setSessionProperty(qn, "merge action ended");
					mergeFromAction(resource);
					return;
				}
				// Merges without asking only when promptonsave is false and sartowar is true. If
				// both are false, mergeFromDialogReply returns at once and nothing is merged or
				// marked.
				if (showDialog() || !doMerge())
				{
					mergeFromDialogReply(resource);
				}
				else
				{
					mergeFromPreference(resource);
				}
			}
			else
			{
				// reset new project property
				getProject().getWorkspace().getRoot().setSessionProperty(qn, "existing project");
			}
		}
		catch (CoreException e)
		{
			SIP11ToolsPlugin.getLocalLogger().info(e.getMessage());
		}
	}

	/**
	 * Takes the same path as the preference merge, so an unsaved web.xml still blocks it.
	 */
	private void mergeFromAction(IResource resource)
	{
		mergeFromPreference(resource);
	}

	private void mergeFromPreference(IResource resource)
	{
		if (this.isWebXmlDirty())
		{
			addMarker((IFile) resource, ResourceHandler.getString("MERGE_DISABLED_WARNING"), -1, IMarker.SEVERITY_WARNING);
		}
		else
		{
			try
			{
				// preProcess must run before merge; each call builds its own manager for the same
				// directory.
				preProcess(resource);
				merge(resource);
				clearMergeWarnings(resource);
				// The manager works on file-system paths, so the refresh makes the workspace see
				// the files it wrote.
				getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
			}
			catch (Exception e)
			{
				SIPCommonPlugin.ErrorMessage("SipBuilder.mergeFromPreference exception=" + e.getMessage(), e);
				SIP11ToolsPlugin.getLocalLogger().info(e.getMessage());
				showMergeErrorDialog();
				addMarker(
					(IFile) resource,
					ResourceHandler.getString("MERGE_DISABLED_WARNING"),
					-1,
					IMarker.SEVERITY_WARNING);
			}

		}
	}

	private void mergeFromDialogReply(IResource resource)
	{
		// Read again here, so a caller reaching this with promptonsave false gets no prompt and no
		// marker.
		if (!showDialog())
		{
			return;
		}

		askShouldMerge();

		try
		{
			if (userReply)
			{
				if (this.isWebXmlDirty())
				{
					addMarker(
						(IFile) resource,
						ResourceHandler.getString("MERGE_DISABLED_WARNING"),
						-1,
						IMarker.SEVERITY_WARNING);
				}
				else
				{
					preProcess(resource);
					merge(resource);
					clearMergeWarnings(resource);
					getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
				}
			}
			else
			{
				addMarker(
					(IFile) resource,
					ResourceHandler.getString("MERGE_DISABLED_WARNING"),
					-1,
					IMarker.SEVERITY_WARNING);
			}
		}
		catch (Exception e)
		{
			SIP11ToolsPlugin.getLocalLogger().info(e.getMessage());
			showMergeErrorDialog();
			addMarker(
				(IFile) resource,
				ResourceHandler.getString("MERGE_DISABLED_WARNING"),
				-1,
				IMarker.SEVERITY_WARNING);
		}
	}

	/** 
	 * Display a dialog to notify the user that an merge error has occured
	 */
	private void showMergeErrorDialog()
	{
		Display display = null;
		try
		{
			display = PlatformUI.getWorkbench().getDisplay();
		}
		catch (IllegalStateException e)
		{
			SIP11ToolsPlugin.getLocalLogger().info(e.getMessage());
			return;
		}

		// syncExec blocks the build thread until the user closes the dialog.
		display.syncExec(new Runnable()
		{
			public void run()
			{
				MessageDialog.openError(
					null,
					ResourceHandler.getString("MERGE_NOT_RUN_ERROR_DIALOG_TITLE"),
					ResourceHandler.getString("MERGE_NOT_RUN_ERROR"));
			}

		});
	}

	/**
	 * Removes the merge-disabled warnings of earlier builds once the merge has run.
	 */
	private void clearMergeWarnings(IResource resource)
	{
		try
		{
			IMarker[] markers = resource.findMarkers(null, true, IResource.DEPTH_ZERO);
			String warning = ResourceHandler.getString("MERGE_DISABLED_WARNING");
			for (int i = 0; i < markers.length; i++)
			{
				if (warning.equals(markers[i].getAttribute(IMarker.MESSAGE, null)))
				{
					markers[i].delete();
				}
			}
		}
		catch (CoreException e)
		{
			SIP11ToolsPlugin.getLocalLogger().info(e.getMessage());
		}
	}

	/**
	 * Ask the user if they want to merge the deployment descriptors
	 */
	private void askShouldMerge()
	{

		// Reset so an answer from an earlier build never carries over when no dialog is shown.
		userReply = false;
		Display display = null;
		try
		{
			display = PlatformUI.getWorkbench().getDisplay();
		}
		catch (IllegalStateException e)
		{
			// Without a workbench nobody can be asked, so the merge is accepted and sartowar is
			// stored as true.
			System.out.println(
				"SIP-Builder.askShouldMerge getWorkbench IllegalStateException " + "(Workbench not created yet)");
			this.setUserReply(true);
			this.setMergePref(true);
			return;
		}
		display.syncExec(new Runnable()
		{
			public void run()
			{

				MessageDialogWithToggle msgDialog = null;

				// Checked again on the UI thread; if it is now false, userReply stays false.
				if (showDialog())
				{
					msgDialog = MessageDialogWithToggle.openYesNoQuestion(
						null,
						ResourceHandler.getString("MERGE_DIALOG_TITLE"),
						ResourceHandler.getString("MERGE_DIALOG_MESSAGE"),
						ResourceHandler.getString("MERGE_DIALOG_SHOW_AGAIN"),
						false,
						new ScopedPreferenceStore(
							new InstanceScope(),
							"com.ibm.siptools.common"),
						"sartowar");
					int retVal = msgDialog.getReturnCode();
					// 2 is IDialogConstants.YES_ID; No or closing the dialog counts as a refusal.
					if (retVal == 2)
					{ // YES
						setMergePref(true);
						// Ticking the toggle stores promptonsave false, so later builds follow
						// sartowar without asking.
						setShowDialogPref(!msgDialog.getToggleState());
						setUserReply(true);
					}
					else
					{
						setMergePref(false);
						setShowDialogPref(!msgDialog.getToggleState());
						setUserReply(false);
					}
				}
			}
		});
	}

	/**
	 * Set the user's dialog box reply
	 * @param reply
	 */
	public void setUserReply(boolean reply)
	{
		userReply = reply;
	}

	/** 
	* Return if the preference to show the dialog panel
	* @return
	*/
	boolean showDialog()
	{
		IPreferencesService service = Platform.getPreferencesService();
		// Defaults to true, so with no stored value the user is asked.
		return service.getBoolean("com.ibm.siptools.common", "promptonsave", true, null);
	}

	/**
	 * Set the users preference to merge
	 */
	private void setMergePref(boolean mergePref)
	{
		IEclipsePreferences prefNode = new InstanceScope().getNode("com.ibm.siptools.common");
		prefNode.putBoolean("sartowar", mergePref);
	}

	/**
	 * Set the users preference to show the dialog again
	 */
	private void setShowDialogPref(boolean toggleState)
	{
		IEclipsePreferences prefNode = new InstanceScope().getNode("com.ibm.siptools.common");
		prefNode.putBoolean("promptonsave", toggleState);
	}

	/**
	 * Get if user has indicated to merge deployment descriptors
	 * @return
	 */
	private boolean doMerge()
	{
		IPreferencesService service = Platform.getPreferencesService();
		// Also defaults to true when unset.
		return service.getBoolean("com.ibm.siptools.common", "sartowar", true, null);
	}

	/**
	 * Preprocess the deployment descriptors of the converged project before merging
	 * @param sipXML
	 * @throws SAXException
	 * @throws IOException
	 * @throws URISyntaxException
	 */

	private void preProcess(IResource sipXML)
		throws SAXException, IOException, URISyntaxException {


		// The grandparent of sip.xml, e.g. /ws/P/WebContent/WEB-INF/sip.xml gives
		// /ws/P/WebContent.
		ConvergedProjectMergeManager manager =
			new ConvergedProjectMergeManager(sipXML.getParent().getParent().getLocation());
		manager.preProcess();
	}

	/**
	 * Call merge deployment descriptor method for converged project
	 * @param sipXML
	 * @throws CoreException
	 * @throws SAXException
	 * @throws IOException
	 * @throws URISyntaxException
	 */

	private void merge(IResource sipXML)
		throws CoreException, SAXException, IOException, URISyntaxException {
			
		ConvergedProjectMergeManager manager =
			new ConvergedProjectMergeManager(sipXML.getParent().getParent().getLocation());
		manager.merge();
	}

	/**
	 * Is web.xml open in a dirty editor and not saved by the user when asked
	 * @return
	 */
	private boolean isWebXmlDirty()
	{
		// The field is reset on each call because the UI-thread runnable below reads and writes
		// it.
		webDirty = false;

		IWorkbench wb = null;
		try
		{
			wb = PlatformUI.getWorkbench();
		}
		catch (IllegalStateException e)
		{
			SIP11ToolsPlugin.getLocalLogger().info(e.getMessage());
		}
		// With no workbench, nothing can be open in an editor, so the merge goes ahead.
		if (wb == null)
		{
			return false;
		}

		IWorkbenchWindow[] awp = wb.getWorkbenchWindows();
		for (int x = 0; x < awp.length; x++)
		{
			IWorkbenchPage[] aps = awp[x].getPages();
			for (int z = 0; z < aps.length; z++)
			{
				IEditorPart[] de = aps[z].getDirtyEditors();

				for (int i = 0; i < de.length; i++)
				{

					// Matches dirty editors in any window, page or project whose input name
					// contains "web.xml". Only the last match is kept in webEditor and saved.
					if (de[i].getEditorInput().getName().trim().contains("web.xml"))
					{
						webDirty = true;
						webEditor = de[i];
					}
				}

			}
		}

		if (webDirty)
		{
			Display.getDefault().syncExec(new Runnable() {
				public void run() {

					boolean yesno =
						MessageDialog.openQuestion(
							null,
							ResourceHandler.getString("MERGE_WEBXML_TITLE"),
							ResourceHandler.getString("MERGE_WEBXML_MSG"));
					// Yes saves that editor and lets the merge proceed; No keeps web.xml dirty and
					// the caller adds a warning instead of merging.
					if (yesno)
					{
						webEditor.doSave(null);
						webDirty = false;
					}
					else
					{
						webDirty = true;
					}
				}
			});

		}

		return webDirty;
	}

	/**
	 * Handle a full build request
	 * 	for each resource in the project, merge sip.xml and web.xml
	 **/
	protected void fullBuild(final IProgressMonitor monitor) throws CoreException
	{
		try
		{
			// The visitor returns true, so every folder is entered and sip.xml is reached at any
			// depth.
			getProject().accept(new SipResourceVisitor());
		}
		catch (CoreException e)
		{
			// Logged only, so a full build never fails from here, unlike an incremental one.
			SIP11ToolsPlugin.getLocalLogger().info(e.getMessage());
		}
	}

	/**
	 * Handle an incremental build request
	 * 	for each changed resource in the project, merge sip.xml and web.xml
	 * @param delta
	 * @throws CoreException
	 */
	protected void incrementalBuild(IResourceDelta delta, IProgressMonitor monitor) throws CoreException
	{
		delta.accept(new SipDeltaVisitor());
	}

} //end class SipBuilder
