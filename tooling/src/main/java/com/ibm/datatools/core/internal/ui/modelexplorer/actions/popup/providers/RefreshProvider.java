/*
 * Chooses between the database refresh and the profile refresh for both the context menu and the
 * global Refresh handler. Both actions are created in init, which must run before either fill
 * method. The two fill methods apply the same rule to the selection: any connected profile in it
 * selects RefreshProfileAction, and no profile selects RefreshDBAction. If any selected profile is
 * not connected, neither method contributes anything.
 */
package com.ibm.datatools.core.internal.ui.modelexplorer.actions.popup.providers;

import com.ibm.datatools.core.internal.ui.modelexplorer.actions.popup.RefreshDBAction;
import com.ibm.datatools.core.internal.ui.modelexplorer.actions.popup.RefreshProfileAction;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;

/**
 * @see RefreshDBAction
 */

public class RefreshProvider extends CommonActionProvider {

  private RefreshDBAction refreshAction;
  private RefreshProfileAction refreshProfileAction;

	 public RefreshProvider() {		
		super();
	}
	 public void init(ICommonActionExtensionSite aConfig) {
		    super.init(aConfig);
		    // Both actions share the site's viewer.
		    refreshAction = new RefreshDBAction(aConfig.getStructuredViewer());
		    refreshProfileAction = new RefreshProfileAction(aConfig.getStructuredViewer());
		    
	}
	 public void fillContextMenu(IMenuManager aMenu) {
		 // Example: a selection holding a connected profile and a table sets this to true, so the
		 // profile action receives the whole selection.
		 boolean refreshProfile = false;
		 if (getContext() != null && getContext().getSelection() != null)
		 {
			 ISelection selection =  getContext().getSelection();
			  
			  if (selection instanceof IStructuredSelection)
			  {
				  Object[] selectionArray =((IStructuredSelection)selection).toArray();
				  Object current = null;
		          for (int count =0; count<selectionArray.length; count++)
		          {
		              current = selectionArray[count];
		              // we need to support multi-select in Database Explorer
		            if (current instanceof IConnectionProfile && ((IConnectionProfile)current).getConnectionState() != IConnectionProfile.CONNECTED_STATE)
		            {
		            	// One disconnected profile anywhere in a multi-selection suppresses the
		            	// Refresh menu item entirely.
		            	return;
		            }
		            
		            if (current instanceof IConnectionProfile)
		            {
		            	refreshProfile = true;
		            }
		          }
			  }
			  // Only the chosen action is told about the new selection; the other keeps whatever
			  // it last received.
			  if (refreshProfile)
				{
				    refreshProfileAction.selectionChanged(null, getContext().getSelection());
				}
				else
				{
					refreshAction.selectionChanged(null, getContext().getSelection());
				}
			IAction action = refreshProfile ? refreshProfileAction : refreshAction;
			 // The chosen action is placed directly after the additions marker.
			 aMenu.insertAfter("additions", action);
		 }
	}
	
	
	/**
	 * Sets the same action that fillContextMenu would pick as the workbench's global Refresh
	 * handler, so the refresh key follows the selection.
	 */
	public void fillActionBars(IActionBars actionBars)
	{
		  super.fillActionBars(actionBars);
		  boolean refreshProfile = false;
		  if (getContext() != null && getContext().getSelection() != null)
			 {
				 ISelection selection =  getContext().getSelection();
				  
				  if (selection instanceof IStructuredSelection)
				  {
					  Object[] selectionArray =((IStructuredSelection)selection).toArray();
					  Object current = null;
			          for (int count =0; count<selectionArray.length; count++)
			          {
			              current = selectionArray[count];
			              // we need to support multi-select in Database Explorer
			            if (current instanceof IConnectionProfile && ((IConnectionProfile)current).getConnectionState() != IConnectionProfile.CONNECTED_STATE)
			            {
			            	// This return also skips updateActionBars, leaving the previously set
			            	// handler in place.
			            	return;
			            }
			            
			            if (current instanceof IConnectionProfile)
			            {
			            	refreshProfile = true;
			            }
			          }
				  }
		  

		  if (refreshProfile)
		  {
	    actionBars.setGlobalActionHandler(ActionFactory.REFRESH.getId(), this.refreshProfileAction);
	   }
		  else
		  {
			actionBars.setGlobalActionHandler(ActionFactory.REFRESH.getId(), this.refreshAction);  
		  }
		  }
	    // updateActionBars is reached only when no disconnected profile is selected, and it
	    // publishes the handler change.
	    updateActionBars();
	}
	 
	
}
