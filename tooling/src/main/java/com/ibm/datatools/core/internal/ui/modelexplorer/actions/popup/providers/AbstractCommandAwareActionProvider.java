package com.ibm.datatools.core.internal.ui.modelexplorer.actions.popup.providers;

import com.ibm.datatools.core.DataToolsPlugin;
import com.ibm.datatools.core.internal.ui.modelexplorer.actions.popup.AbstractAction;
import com.ibm.datatools.core.services.ICommandFlushListener;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;

/**
 * Keeps its context menu action in step with the command queue: it listens for command flushes
 * from init until dispose.
 */
public abstract class AbstractCommandAwareActionProvider extends
		CommonActionProvider implements ICommandFlushListener {
	private ISelection EMPTY_SELECTION = new StructuredSelection();
	protected ISelectionProvider selectionProvider;

	public AbstractCommandAwareActionProvider() {
		super();
	}

	/**
	 * 
	 * @see org.eclipse.ui.navigator.CommonActionProvider#init(org.eclipse.ui.navigator.ICommonActionExtensionSite)
	 */
	public void init(ICommonActionExtensionSite aSite) {

		super.init(aSite);
		// Paired with the removal in dispose. Without that removal the command manager would keep
		// calling a disposed provider.
		DataToolsPlugin.getDefault().getCommandManager().addFlushListener(this);
	}

	/**
	 * @see org.eclipse.ui.navigator.INavigatorContentProvider#dispose()
	 */
	public void dispose() {
		super.dispose();
		AbstractAction action = getAction();
		if (action != null)
			action.dispose();
		DataToolsPlugin.getDefault().getCommandManager().removeFlushListener(
				this);
	}

	/**
	 * Flush all the commands on the context menu action whose visibility depend
	 * on the command queue's state.
	 */
	public void flush() {
		// Drops the stale context, then sends an empty selection so the action recomputes its
		// state after the flush.
		setContext(null);
		AbstractAction action = getAction();
		if (action != null)
			action
					.selectionChanged(new SelectionChangedEvent(selectionProvider, EMPTY_SELECTION));
	}

	/**
	 * Return the action contained in the action provider. By default, the
	 * subclass should override this method and return the appropriate action
	 * instance to save the action update due to command queue state event.
	 * 
	 * @return the action, or null
	 */
	protected AbstractAction getAction() {
		// With the default null, dispose and flush leave the action alone.
		return null;
	}
}
