package com.ibm.datatools.core.internal.ui.modelexplorer.actions.popup.providers;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;

/**
 * Base of the model explorer's providers of one popup action: the explorer's selection provider,
 * and the menu item of the action, made once at init.
 */
public abstract class AbstractActionProvider extends CommonActionProvider {
	protected ISelectionProvider selectionProvider;
	protected ActionContributionItem ITEM;

	public void init(ICommonActionExtensionSite aSite) {
		super.init(aSite);
		selectionProvider = aSite.getStructuredViewer();
		initActionContributionItem();
	}

	protected abstract void initActionContributionItem();

	protected abstract ActionContributionItem getActionContributionItem();
}
