/*
 * Guards the database-explorer Refresh so it cannot run while a selected object, or something
 * related to it, is open in an editor. setSelection first swaps each selected schema node for its
 * database, or for its parent object. run then calls isActionOK, which resolves virtual nodes to
 * their first real ancestor and connection profiles to their shared database. It gathers the
 * related open objects from EMFUtilities into a list that run passes to getMessage. If that list
 * gets any entries, a warning naming them replaces the refresh; otherwise RevisedRefreshAction.run
 * proceeds.
 */
package com.ibm.datatools.core.internal.ui.modelexplorer.actions.popup;

import com.ibm.datatools.core.internal.ui.util.EMFUtilities;
import com.ibm.datatools.core.internal.ui.util.SchemaUtilities;
import com.ibm.datatools.core.internal.ui.util.resources.ResourceLoader;
import com.ibm.datatools.core.ui.plugin.DMPlugin;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.IManagedConnection;
import org.eclipse.datatools.connectivity.sqm.core.connection.ConnectionInfo;
import org.eclipse.datatools.connectivity.sqm.core.internal.ui.explorer.virtual.ISchemaNode;
import org.eclipse.datatools.connectivity.sqm.core.ui.explorer.virtual.IVirtualNode;
import org.eclipse.datatools.connectivity.sqm.server.internal.ui.explorer.actions.popup.RevisedRefreshAction;
import org.eclipse.datatools.modelbase.sql.schema.Catalog;
import org.eclipse.datatools.modelbase.sql.schema.SQLObject;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;

/*
 * This class has been overridden to check whether the selected catalog/catalog object is available in some open editor.
 * From there it should not allow Refresh since this would mean that we are refreshing those objects which are being edited.
 */
public class RefreshDBAction extends RevisedRefreshAction
{
  // Walks up the virtual nodes to the first non-virtual parent
  private Object getSQLParent(Object aSel)
  {
    // The loop climbs until it reaches an ancestor that is not an IVirtualNode, so a chain of two
    // nested virtual folders resolves to the model object above both.
    Object ret = aSel;
    while (ret instanceof IVirtualNode)
    {
      ret = ((IVirtualNode) ret).getParent();
    }
    return ret;
  }
  /**
   * Constructor for RefreshDBAction
   * @param aViewer StructuredViewer
   */
  public RefreshDBAction(StructuredViewer aViewer)
  {
    super(aViewer);
    // Binding the workbench refresh command id lets the standard refresh key binding invoke this
    // action.
    setActionDefinitionId("org.eclipse.ui.file.refresh");
  }

  /**
   * Routing through the overridden setSelection means the stored selection already has schema
   * nodes replaced before run or isActionOK reads it.
   */
  public void selectionChanged(IAction action, ISelection sel) {
    //Convert virtual nodes to database
    setSelection(sel);
  }
  
  /**
   * Elements keep their order and only ISchemaNode entries are replaced; a selection that is not
   * structured is handed to super unchanged.
   */
  @Override
  /**
   * Converts a set of virtual Catalog nodes to their corresponding Database
   */
  protected void setSelection(ISelection aSelection){
      List selectionList = new ArrayList();
	  if (aSelection instanceof IStructuredSelection) {
		  for (Iterator iterator = ((IStructuredSelection) aSelection).iterator(); iterator.hasNext();) {
			  Object selectedObject = iterator.next();
			  if (selectedObject instanceof ISchemaNode) {
				  Object parent = ((ISchemaNode) selectedObject).getParent();
				  // For a schema node under a Catalog the database that owns the catalog is used;
				  // for any other parent, that parent itself is used.
				  selectedObject = parent instanceof Catalog ? ((Catalog) parent).getDatabase() : (EObject)parent;
			  }
			  selectionList.add(selectedObject);
		  }
		  aSelection = new StructuredSelection(selectionList);
	  }	  
      super.setSelection(aSelection);
  }
  
  public void run(){
    ArrayList relatedOpenObjects = new ArrayList(4);
    // isActionOK fills relatedOpenObjects as it checks, and getMessage reads that list, so the
    // check must come before the message is built.
    if(!isActionOK(this.getSelection(), relatedOpenObjects))
    {
        // This generic text is used when the first element is neither an SQLObject nor a virtual
        // node; only the first element decides which branch applies.
        String msg = "";
        Object firstElement = ((IStructuredSelection)this.getSelection()).getFirstElement();
        if (firstElement instanceof SQLObject)
        {
          String objname = ((SQLObject)firstElement).getName();
          msg = this.getMessage(objname, relatedOpenObjects);
        }else if (firstElement instanceof IVirtualNode) {
      	  String objname = ((IVirtualNode)firstElement).getName();
      	  msg = this.getMessage(objname, relatedOpenObjects);
        }
        else
          msg =
          MessageFormat.format(ResourceLoader.DATATOOLS_CORE_UI_ACTION_CANNOT_PERFORM,
              ResourceLoader.DATATOOLS_CORE_UI_REFRESH_ACTION);

      // On a blocked refresh the warning is the only outcome and super.run is skipped.
      MessageDialog.openWarning(
          DMPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(),
          ResourceLoader.DATATOOLS_CORE_UI_REFRESH_ACTION_TITLE, msg);
    } else {
    	super.run();
    }
  }
  
  private String getMessage(String objname, ArrayList relatedOpenObjects)
  {
    // Each related object is written as its fully qualified name with a leading tab and a trailing
    // newline, so two open objects produce two indented lines in the reasons argument.
    StringBuffer buf = new StringBuffer(40);


    for (int index = 0; index < relatedOpenObjects.size(); index++)
    {
      buf.append('\t');
      buf.append(SchemaUtilities.GetFullyQualifiedName((SQLObject)relatedOpenObjects.get(index))).append('\n');
    }
    String reasons = buf.toString();
    String message = MessageFormat.format(ResourceLoader.DATATOOLS_CORE_UI_ACTION_CANNOT_PERFORM_1, ResourceLoader.DATATOOLS_CORE_UI_REFRESH_ACTION, reasons);

    return message;

  }
  /**
   * Returns true for a selection that is not structured. The loop does not stop at the first
   * blocked element, so the list collects related objects from every selected item, and the same
   * object can appear more than once.
   */
  protected boolean isActionOK(ISelection selectedObj, ArrayList relatedOpenObjects){
      boolean ok = true;
      // iterate through all selected objects and check for related open objects
      if (selectedObj instanceof IStructuredSelection){
          Object[] selectionArray = ((IStructuredSelection)selectedObj).toArray();
          Object current = null;
          for (int count =0; count<selectionArray.length; count++){
            // if the obj is a virtual node get the SQLObject
            current = selectionArray[count];            
            // Profiles are excluded from the parent walk so that they reach the branch below and
            // can be swapped for their shared database.
            current = (current instanceof IVirtualNode && !(current instanceof IConnectionProfile)) ? this.getSQLParent(current) : current;
            // We need to support multi-select in Database Explorer
            if (current instanceof IConnectionProfile)
            {

          	  // The managed connection is looked up by the ConnectionInfo class name; if it or its
          	  // raw connection is missing, current keeps the profile and is checked only if it is
          	  // an EObject.
          	  IManagedConnection managedConnection = ((IConnectionProfile) current).getManagedConnection(ConnectionInfo.class.getName());
          	  if (managedConnection != null)
          	  {
          		ConnectionInfo connectionInfo = (ConnectionInfo) managedConnection.getConnection().getRawConnection();
          		if (connectionInfo != null)
          		{
          		  current = connectionInfo.getSharedDatabase();
          		}
          	  }

            }

            if (current instanceof EObject){
                ArrayList related = EMFUtilities.getRelatedOpenObjects((EObject)current);
                // One selected item with a related open object is enough to make the whole action
                // return false.
                if (related.size()>0)
                {
                  relatedOpenObjects.addAll(related);
                  ok = false;
                }
            }
          }
      }
      return ok;
  }
}
