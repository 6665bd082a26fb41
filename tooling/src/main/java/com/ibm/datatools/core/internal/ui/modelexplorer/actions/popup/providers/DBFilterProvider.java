/*
 * Contributes a FilterDBAction to the context menu's additions group through the
 * ActionContributionItem held in ITEM. init builds the action from the view site's shell before
 * the base initialization runs. fillContextMenu then refreshes the action's selection from the
 * navigator context and appends the same item on each fill.
 */
package com.ibm.datatools.core.internal.ui.modelexplorer.actions.popup.providers;

import com.ibm.datatools.core.internal.ui.modelexplorer.actions.popup.FilterDBAction;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;

/**
 * 
 * @see AbstractActionProvider
 */
public class DBFilterProvider extends AbstractActionProvider {
	
	/*
	 * the action object associated to the provider
	 */
	private FilterDBAction filterDBAction;

	/**
	 * Constructor for DBFilterProvider
	 */
	public DBFilterProvider() {		
		super();
	}

	/**
	 * @see org.eclipse.ui.navigator.CommonActionProvider#init(org.eclipse.ui.navigator.ICommonActionExtensionSite)
	 */
	public void init(ICommonActionExtensionSite aSite) {
		// filterDBAction has to exist before initActionContributionItem wraps it into ITEM;
		// otherwise the item would hold a null action.
		filterDBAction = new FilterDBAction(aSite.getViewSite().getShell());
		super.init(aSite);
	}

	/**
	 * @see org.eclipse.ui.actions.ActionGroup#fillContextMenu(IMenuManager)
	 */
	public void fillContextMenu(IMenuManager menu) {
		// The event's source is the inherited selectionProvider, and it carries the current
		// context selection, so the action sees what was right-clicked.
		filterDBAction.selectionChanged(new SelectionChangedEvent(
				selectionProvider, getContext().getSelection()));
		menu.appendToGroup("additions", ITEM);//$NON-NLS-1$
	}

	/**
	 * @see com.ibm.datatools.core.internal.ui.modelexplorer.actions.popup.providers.AbstractActionProvider#initActionContributionItem()
	 */
	protected void initActionContributionItem() {
		// The contribution item wraps the action created in init.
		ITEM = new ActionContributionItem(filterDBAction);
	}

	/**
	 * @see com.ibm.datatools.core.internal.ui.modelexplorer.actions.popup.providers.AbstractActionProvider#getActionContributionItem()
	 */
	protected ActionContributionItem getActionContributionItem() {
		return ITEM;
	}
}
