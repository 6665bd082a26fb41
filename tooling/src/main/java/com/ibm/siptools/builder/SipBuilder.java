/*
 * Merges a converged project's sip.xml with its web application whenever the Eclipse build sees
 * that file added, changed or present in a full build. build picks a full pass
 * (SipResourceVisitor) or a delta pass (SipDeltaVisitor), and both funnel each resource into
 * mergeSipAndWar, which filters down to sip.xml and then chooses how to merge. Two session
 * properties and two instance preferences in the "com.ibm.siptools.common" node ("promptonsave"
 * and "sartowar") decide whether to skip, merge silently or prompt. Every merge path first checks
 * for an unsaved web.xml editor, then runs preProcess before merge, clears old warning markers and
 * refreshes the project.
 */
package com.ibm.siptools.builder;

import com.ibm.siptools.common.plugin.ResourceHandler;
import com.ibm.siptools.common.plugin.SIPCommonPlugin;
import com.ibm.siptools.merge.ConvergedProjectMergeManager;
import com.ibm.siptools.plugin.SIPToolsPlugin;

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
import org.eclipse.jface.dialogs.IDialogConstants;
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
 * <p>
 * Class that extends the Eclipse builder extension point to allow for auto merging of a converged application.
 * </p>
 */
public class SipBuilder extends IncrementalProjectBuilder
{
    /**
     * Set by isWebXmlDirty and also written from inside its UI-thread Runnable, which is why this
     * is a field rather than a local.
     */
    boolean webDirty = false;
    /**
     * The last dirty web.xml editor found by isWebXmlDirty; only this one is saved if the user
     * agrees.
     */
    IEditorPart webEditor = null;

    public static final String BUILDER_ID = "com.ibm.siptools.sipBuilder";
    /**
     * Handles incremental builds: only ADDED and CHANGED deltas trigger a merge, so removals are
     * ignored.
     */
    class SipDeltaVisitor implements IResourceDeltaVisitor
    {
        public boolean visit(IResourceDelta delta) throws CoreException
        {
            IResource resource = delta.getResource();
            switch (delta.getKind())
            {

            case IResourceDelta.ADDED:
                mergeSipAndWar(resource);
                break;
            case IResourceDelta.CHANGED:
                mergeSipAndWar(resource);
                break;
            }
            // Returning true makes the delta walk descend into children, so a sip.xml deep in the
            // tree is still reached.
            return true;
        }
    }

    /**
     * Used for full builds; visits every resource in the project and lets mergeSipAndWar filter
     * out anything that is not sip.xml.
     */
    class SipResourceVisitor implements IResourceVisitor
    {
        public boolean visit(IResource resource)
        {
            mergeSipAndWar(resource);
            return true;
        }
    }

    /**
     * Result of askShouldMerge, written by its UI Runnable and read by mergeFromDialogReply after
     * syncExec returns.
     */
    private boolean userReply = false;

    private void addMarker(IFile file, String message, int lineNumber, int severity)
    {
        SipProblemReportingUtil.addMarker(file, message, lineNumber, severity);
    }

    /**
     * A full build is also used when no delta is available, for example on the first build of the
     * project.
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
        // Returning null asks the platform for no deltas of other projects on the next build.
        return null;
    }

    /**
     * Decides, in priority order, whether to skip once for a new project, merge because an
     * explicit action asked for it, merge silently from preferences, or fall through to the prompt
     * path.
     */
    private void mergeSipAndWar(IResource resource)
    {
        Boolean isConvergeProj = JavaEEProjectUtilities.isProjectOfType(getProject(), "jsr116.sip");
        if (isConvergeProj && resource instanceof IFile && (resource.getName().equals("sip.xml")))
        {// merge only if resource is the sip.xml file
            QualifiedName qn = new QualifiedName(null, "TrackNewProject");
            String newProjProperty;
            try
            {
                // The "TrackNewProject" flag lives on the workspace root; flipping it to "existing
                // project" means only the first sip.xml event after project creation is skipped.
                newProjProperty = (String) getProject().getWorkspace().getRoot().getSessionProperty(qn);
                if (newProjProperty != null)
                {
                    if (newProjProperty.equals("new project"))
                    {
                        getProject().getWorkspace().getRoot().setSessionProperty(qn, "existing project");
                        return;
                    }
                }
                
                // An explicit merge action sets this project property; resetting it to "merge
                // action ended" before merging makes it fire for one build event only.
                qn = new QualifiedName(null, "do merge from Action");
                String mergeActionProperty = (String) getProject().getSessionProperty(qn);
                if (mergeActionProperty != null)
                {
                    if (mergeActionProperty.equals("merge action initiated"))
                    {
                        getProject().setSessionProperty(qn, "merge action ended");        
                        mergeFromAction(resource);
                        return;    
                    }                    
                }
                
                // Silent merge happens only when prompting is off and the "sartowar" preference is
                // on; both preferences default to true when unset.
                if(showDialog() == false)
                {
                    if(doMerge())
                    {
                        mergeFromPreference(resource);
                        return;
                    }
                }
                // Reached when prompting is on, or when prompting is off and merging is off; in
                // the latter case mergeFromDialogReply returns without merging or adding a marker.
                mergeFromDialogReply(resource);
            }
            catch (CoreException e)
            {
                SIPToolsPlugin.getLocalLogger().info(e.getMessage());
            }
        }
    }

    private void mergeFromAction(IResource resource)
    {
        mergeFromPreference(resource);        
    }

    private void mergeFromPreference(IResource resource)
    {
     // If we can not determine if web.xml is dirty, let  
       // the merge continue.
       if(isWebXmlDirty() == true)
       {        
           // The merge is skipped while web.xml has unsaved edits the user chose not to save; the
           // marker on sip.xml records that the merge did not run.
           addMarker((IFile) resource, ResourceHandler.getString("MERGE_DISABLED_WARNING"), -1,
               IMarker.SEVERITY_WARNING);               
            return;
       }
       try
       {
          // preProcess must run before merge; each builds its own ConvergedProjectMergeManager
          // from the same directory.
          preProcess(resource);
          merge(resource);
          // Removes warnings left by earlier skipped or failed merges now that this one succeeded.
          clearMergeWarnings(resource);
          getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
       }
       catch (Exception e)
       {
           //Exception e could be anything like CoreException, IOException, URISyntaxException
           SIPCommonPlugin.ErrorMessage("SipBuilder.mergeFromPreference exception="+ e.getMessage(), e);       
           SIPToolsPlugin.getLocalLogger().info(e.getMessage());
           showMergeErrorDialog();
           addMarker((IFile) resource, ResourceHandler.getString("MERGE_DISABLED_WARNING"), -1,
               IMarker.SEVERITY_WARNING);
       }
    }

    /**
     * Prompt path: asks the user, and on a yes runs the same dirty-check, preProcess, merge,
     * cleanup and refresh sequence as mergeFromPreference.
     */
    private void mergeFromDialogReply(IResource resource)
    {
        // If the dialog is to be displayed ignore merge preference and display prompt to user
       if(showDialog() == false)
       {
           return;
       }

       // Blocks until the user answers, because askShouldMerge uses syncExec.
       askShouldMerge();
       try
       {           
           if (userReply)
           {                   
               if(isWebXmlDirty() == true)
               {        
                   addMarker((IFile) resource, ResourceHandler.getString("MERGE_DISABLED_WARNING"), -1,
                       IMarker.SEVERITY_WARNING);               
                    return;
               }
                preProcess(resource);
                merge(resource);
                clearMergeWarnings(resource);
                getProject().refreshLocal(IResource.DEPTH_INFINITE, null);   

           }
           else
           {
               // A "no" answer leaves a warning marker so the skipped merge stays visible on
               // sip.xml.
               addMarker((IFile) resource, ResourceHandler.getString("MERGE_DISABLED_WARNING"), -1,
               IMarker.SEVERITY_WARNING);
           }
       }
       catch (Exception e) 
       {
           SIPToolsPlugin.getLocalLogger().info(e.getMessage());      
           showMergeErrorDialog();
           addMarker((IFile) resource, ResourceHandler.getString("MERGE_DISABLED_WARNING"), -1,
               IMarker.SEVERITY_WARNING);
       }  
    }

    /**
     * Called only after a merge throws; the caller adds the warning marker whether or not a dialog
     * can be shown.
     */
    private void showMergeErrorDialog()
    {
        // need to display the error dialog on the UI thread
        Display display;
        try
        {
            display = PlatformUI.getWorkbench().getDisplay();
        }
        catch (IllegalStateException e)
        {
            // no workbench to show the dialog on; the caller still adds the warning marker
            return;
        }
        // syncExec blocks the build thread until the user closes the error dialog.
        display.syncExec(new Runnable()
            {
                public void run()
                {
                    MessageDialog.openError(null, ResourceHandler.getString("MERGE_NOT_RUN_ERROR_DIALOG_TITLE"), ResourceHandler
                        .getString("MERGE_NOT_RUN_ERROR"));
                }
            });
    }

    //ie if showDialog returns true
    private void askShouldMerge()
    {
        // Reset first so a stale yes from an earlier build cannot trigger a merge if the dialog is
        // not shown.
        userReply = false;
        Display display = null;
        try
        {
            //getWorkbench throws IllegalStateException when the workbench has not been created yet
            display = PlatformUI.getWorkbench().getDisplay();
        }
        catch (IllegalStateException e)
        {   
            System.out.println("SIP-Builder.askShouldMerge getWorkbench IllegalStateException (Workbench not created yet)");
            //no workbench to prompt with, so merge without asking:
            setUserReply(true);
            // Stores "sartowar" as true so later silent merges also proceed.
            setMergePref(true);
            return;
        }        
        
        display.syncExec(new Runnable()
            {
                public void run()
                {
                    MessageDialogWithToggle msgDialog = null;
                    // The preference is read again on the UI thread; if prompting was turned off
                    // meanwhile, userReply stays false.
                    if (showDialog())
                    {
                        //prompt the user whether to merge
                        msgDialog = MessageDialogWithToggle.openYesNoQuestion(null, ResourceHandler
                            .getString("MERGE_DIALOG_TITLE"), ResourceHandler.getString("MERGE_DIALOG_MESSAGE"),
                            ResourceHandler.getString("MERGE_DIALOG_SHOW_AGAIN"), false, new ScopedPreferenceStore(new InstanceScope(),
                                "com.ibm.siptools.common"), "sartowar");
                    
                        int retVal = msgDialog.getReturnCode();
                        if (retVal == IDialogConstants.YES_ID)// ie user clicked 'yes' button
                        {
                            setMergePref(true);
                            // The toggle state is stored inverted: a checked toggle sets
                            // "promptonsave" to false, so later builds take the silent preference
                            // path.
                            setShowDialogPref(!msgDialog.getToggleState());
                            setUserReply(true);
                        }
                        else
                        {
                            // Any return code other than YES, including closing the dialog, counts
                            // as "no" and turns the merge preference off.
                            setMergePref(false);
                            setShowDialogPref(!msgDialog.getToggleState());
                            setUserReply(false);
                        }
                    }
                }
            });
    }

    /**
     * Looks at markers of every type (null type, subtypes included) on sip.xml itself and deletes
     * only those whose message exactly equals the merge-disabled warning text.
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
            SIPToolsPlugin.getLocalLogger().info(e.getMessage());
        }
    }

    public void setUserReply(boolean reply)
    {
        userReply = reply;        
    }

    /**
     * Defaults to true, so with no stored preference the user is prompted.
     */
    boolean showDialog()
    {
        IPreferencesService service = Platform.getPreferencesService();
        return service.getBoolean("com.ibm.siptools.common",
                "promptonsave", true, null);  
    }

    /**
     * Writes the instance-scope value that doMerge later reads through the preferences service.
     */
    private void setMergePref(boolean mergePref)
    {
        IEclipsePreferences prefNode = new InstanceScope().getNode("com.ibm.siptools.common");
        prefNode.putBoolean("sartowar", mergePref);

    }

    /**
     * Called with the inverted toggle state, so true means keep prompting.
     */
    private void setShowDialogPref(boolean toggleState)
    {
        IEclipsePreferences prefNode = new InstanceScope().getNode("com.ibm.siptools.common");
        prefNode.putBoolean("promptonsave", toggleState);       
    }

    //ie it returns true when we do want the merge
    private boolean doMerge()
    {
        IPreferencesService service = Platform.getPreferencesService();
        return service.getBoolean("com.ibm.siptools.common", "sartowar", true, null);        
    }

    /**
     * The manager gets the location of sip.xml's grandparent folder; for
     * /ws/proj/WebContent/WEB-INF/sip.xml that is /ws/proj/WebContent.
     */
    private void preProcess(IResource sipXML) throws SAXException, IOException, URISyntaxException
    {
        ConvergedProjectMergeManager manager = new ConvergedProjectMergeManager(sipXML.getParent().getParent().getLocation());
        manager.preProcess();
    }

    private void merge(IResource sipXML) throws CoreException, SAXException, IOException, URISyntaxException
    {
        ConvergedProjectMergeManager manager = new ConvergedProjectMergeManager(sipXML.getParent().getParent().getLocation());
        manager.merge();
    }

    /**
     * Returns true only when a dirty editor whose input name contains "web.xml" exists and the
     * user declines to save it; with no workbench it returns false so the merge can go ahead.
     */
    private boolean isWebXmlDirty()
    {
        IWorkbench wb;
        webDirty = false;
        try
        {
            wb = PlatformUI.getWorkbench();
        }
        catch (IllegalStateException e)
        {
            wb = null;
        }
        if (wb == null) return false; 

        // Scans every page of every workbench window; when several web.xml editors are dirty, the
        // last one seen becomes webEditor.
        IWorkbenchWindow[] awp = wb.getWorkbenchWindows();
        for (int x = 0; x < awp.length; x++)
        {
            IWorkbenchPage[] aps = awp[x].getPages();
            for (int z = 0; z < aps.length; z++)
            {
                IEditorPart[] de = aps[z].getDirtyEditors();
                for (int i = 0; i < de.length; i++)
                {
                    // A substring test, so any input name containing "web.xml" counts.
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
            // Asks on the default display synchronously, so the result in webDirty is set before
            // it is returned.
            Display.getDefault().syncExec(new Runnable()
            {
                public void run()
                {
                    boolean yesno = MessageDialog.openQuestion(null, ResourceHandler.getString("MERGE_WEBXML_TITLE"), ResourceHandler
                                    .getString("MERGE_WEBXML_MSG"));
                    if (yesno)
                    {
                       // Saving clears webDirty, letting the caller proceed with the merge.
                       webEditor.doSave(null);
                        webDirty = false;
                    }
                    else
                        webDirty = true;
                }
            });
            
        }
        return webDirty;
    }    

    /**
     * Visits the whole project; a CoreException from the walk is logged and not rethrown, so the
     * build itself does not fail.
     */
    protected void fullBuild(final IProgressMonitor monitor) throws CoreException
    {
        try
        {
            getProject().accept(new SipResourceVisitor());
        }
        catch (CoreException e)
        {
            SIPToolsPlugin.getLocalLogger().info(e.getMessage());
        }
    }

    /**
     * Unlike fullBuild, a CoreException from the delta walk propagates to the build framework.
     */
    protected void incrementalBuild(IResourceDelta delta, IProgressMonitor monitor) throws CoreException
    {
        delta.accept(new SipDeltaVisitor());
    }

}
