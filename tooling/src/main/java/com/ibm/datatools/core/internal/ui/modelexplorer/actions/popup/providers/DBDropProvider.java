/*
 * Adds one DropDBAction to the context menu's reorganize group. Each time the menu is filled, the
 * action is given the current navigator context selection, and nothing is added when there is no
 * context.
 */
package com.ibm.datatools.core.internal.ui.modelexplorer.actions.popup.providers;

import com.ibm.datatools.core.internal.ui.modelexplorer.actions.popup.AbstractDBExplorerDropAction;
import com.ibm.datatools.core.internal.ui.modelexplorer.actions.popup.DropDBAction;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;

/**
 * @see AbstractDBExplorerDropAction
 * 
 */
public class DBDropProvider extends CommonActionProvider {

	/**
	 * The id of the menu group the drop action is appended to.
	 */
	private static final String DROP_GROUP = "group.reorganize";//$NON-NLS-1$	               

    private AbstractDBExplorerDropAction dropDBAction;

  
	/**
	 * Constructor for DBDropProvider
	 */
	public DBDropProvider() {		
		super();
		// A single action instance is created per provider and reused for every menu fill.
		dropDBAction = new DropDBAction();
	}

	
	/**
	 * @see org.eclipse.ui.actions.ActionGroup#fillContextMenu(IMenuManager)
	 */
	public void fillContextMenu(IMenuManager aMenu) {
		if (getContext() != null)
		{
			// The selection is pushed into the action just before it is shown, so it always
			// reflects the right-clicked items.
			dropDBAction.selectionChanged(null, getContext().getSelection());
			aMenu.appendToGroup(DROP_GROUP, dropDBAction);
		}
	}

	 public void init(ICommonActionExtensionSite aConfig) {
		    // no-op
		 }
	
}
