/*
 * Guards the Refresh of a whole connection profile, which is refused while objects tied to the
 * profile's shared database are open in editors. run calls isActionOK, which maps the selected
 * profile to its shared database through the ConnectionInfo managed connection and asks
 * EMFUtilities for related open objects. If any are found, a warning listing them is shown.
 * Otherwise the shared database, when it is an ICatalogObject, is refreshed first, and then
 * RefreshViewAction.run refreshes the viewer.
 */
package com.ibm.datatools.core.internal.ui.modelexplorer.actions.popup;

import com.ibm.datatools.core.internal.ui.util.EMFUtilities;
import com.ibm.datatools.core.internal.ui.util.SchemaUtilities;
import com.ibm.datatools.core.internal.ui.util.resources.ResourceLoader;
import com.ibm.datatools.core.ui.plugin.DMPlugin;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.IManagedConnection;
import org.eclipse.datatools.connectivity.sqm.core.connection.ConnectionInfo;
import org.eclipse.datatools.connectivity.sqm.core.rte.ICatalogObject;
import org.eclipse.datatools.connectivity.ui.actions.RefreshViewAction;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.schema.SQLObject;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredViewer;

/*
 * This class has been overridden to check whether objects of the selected profile are open in some editor.
 * Refresh is not allowed in that case since the edited objects would be destroyed and regenerated.
 */
public class RefreshProfileAction extends RefreshViewAction
{
  /**
   * Constructor for RefreshProfileAction
   * @param aViewer StructuredViewer
   */
  public RefreshProfileAction(StructuredViewer aViewer)
  {
    super(aViewer);
    setActionDefinitionId("org.eclipse.ui.file.refresh");
  }

  public void run(){
    ArrayList relatedOpenObjects = new ArrayList(4);
    // relatedOpenObjects starts empty and is filled only by isActionOK, which is why getMessage
    // can rely on it afterwards.
    if(!isActionOK(this.getSelection(), relatedOpenObjects))
    {
        String msg = "";
        // getSelection yields the single selected object itself, not a structured selection, so it
        // is tested directly against IConnectionProfile.
        Object firstElement = this.getSelection();
        if(firstElement instanceof IConnectionProfile)
        {
          String objname = ((IConnectionProfile)firstElement).getName();
          msg = this.getMessage(objname, relatedOpenObjects);

      } else
        msg =
          MessageFormat.format(ResourceLoader.DATATOOLS_CORE_UI_ACTION_CANNOT_PERFORM,
              ResourceLoader.DATATOOLS_CORE_UI_REFRESH_ACTION);

      MessageDialog.openWarning(
          DMPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(),
          ResourceLoader.DATATOOLS_CORE_UI_REFRESH_ACTION_TITLE, msg);
    } else 
    {
    	// Refresh the shared database of the profile before refreshing the viewer
    	final Object selObject = this.getSelection();
    	// Only a profile selection triggers the model-level refresh; any other selected object
    	// goes straight to the viewer refresh.
    	if (selObject instanceof IConnectionProfile)
    	{
    		Database sharedDatabase = null;
    		// The same ConnectionInfo lookup as in isActionOK; a profile without a managed
    		// connection or raw connection skips the database refresh but still refreshes the
    		// viewer.
    		IManagedConnection managedConnection = ((IConnectionProfile) selObject).getManagedConnection(ConnectionInfo.class.getName());
    		if (managedConnection != null) {
              ConnectionInfo connectionInfo = (ConnectionInfo) managedConnection.getConnection().getRawConnection();
              if (connectionInfo != null)
              {
                sharedDatabase = connectionInfo.getSharedDatabase();
                if (sharedDatabase != null && sharedDatabase instanceof ICatalogObject)
                {
                	refreshCatalogObject(new Object[]{(ICatalogObject)sharedDatabase});
                }
              }
    		}
    	}
      // refresh the viewer
      super.run();
    	
      
    }
    
  }
  /**
   * Call "refresh" for input CatalogObjects
   * @param catalogObjects
   */
  private void refreshCatalogObject(Object[] catalogObjects)
  {
	  // Entries that are not ICatalogObject are skipped, and an empty array does nothing.
	  int n = catalogObjects.length;
	  for (int i=0; i<n; i++)
	  {
		  if (catalogObjects[i] instanceof ICatalogObject)
		  {
			  ((ICatalogObject)catalogObjects[i]).refresh();
		  }
	  }
  }
 
  /**
   * Refresh on profile is not allowed if objects related to the profile's database are open.
   * The related open objects are added to the given list.
   * 
   * @param selectedObj
   * @param relatedOpenObjects
   * @return whether the refresh may be performed
   */
  protected boolean isActionOK(Object selectedObj, ArrayList relatedOpenObjects){
      // A profile is replaced by its shared database before the check; any other object is checked
      // as given, and objects that are not EObject always pass.
      boolean ok = true;
      if(selectedObj instanceof IConnectionProfile)
      {
        IManagedConnection managedConnection = ((IConnectionProfile) selectedObj).getManagedConnection(ConnectionInfo.class.getName());
        if(managedConnection != null)
        {
          ConnectionInfo connectionInfo = (ConnectionInfo) managedConnection.getConnection().getRawConnection();
          if(connectionInfo != null)
          {
            selectedObj = connectionInfo.getSharedDatabase();
          }
        }

      }
      if (selectedObj instanceof EObject){
          ArrayList related = EMFUtilities.getRelatedOpenObjects((EObject)selectedObj);
          if(related.size()>0)
          {

          relatedOpenObjects.addAll(related);
          // The result turns false as soon as at least one related open object is found, and all
          // of them are added to the caller's list.
          ok = false;

        }
      }
      return ok;
  }
  
  /**
   * Returns the inherited m_selobj as a plain Object, which is why run and isActionOK test it with
   * instanceof rather than iterating a selection.
   */
  protected Object getSelection(){
      return m_selobj;
  }
  
  private String getMessage(String objname, ArrayList relatedOpenObjects)
  {
    StringBuffer buf = new StringBuffer(40);


    for (int index = 0; index < relatedOpenObjects.size(); index++)
    {
      buf.append('\t');
      // Each entry is cast to SQLObject, so the list filled by isActionOK is expected to hold only
      // SQL model objects.
      buf.append(SchemaUtilities.GetFullyQualifiedName((SQLObject)relatedOpenObjects.get(index))).append('\n');
    }
    String reasons = buf.toString();
    String message = MessageFormat.format(ResourceLoader.DATATOOLS_CORE_UI_ACTION_CANNOT_PERFORM_1, ResourceLoader.DATATOOLS_CORE_UI_REFRESH_ACTION, reasons);

    return message;

  }
}
