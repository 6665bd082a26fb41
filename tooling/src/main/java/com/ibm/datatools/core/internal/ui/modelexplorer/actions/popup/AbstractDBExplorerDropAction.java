package com.ibm.datatools.core.internal.ui.modelexplorer.actions.popup;

import java.util.Iterator;

import org.eclipse.datatools.connectivity.sqm.core.rte.ICatalogObject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Base of the database explorer's drop action: keeps the explorer's selection. A drop works on
 * objects of a live database (catalog objects) only.
 */
public abstract class AbstractDBExplorerDropAction extends Action {
	protected IStructuredSelection selection = StructuredSelection.EMPTY;

	public AbstractDBExplorerDropAction() {
		super("Drop"); //$NON-NLS-1$
	}

	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection instanceof IStructuredSelection ? (IStructuredSelection) selection : StructuredSelection.EMPTY;
		setEnabled(!isRestricted());
	}

	/**
	 * True when nothing is selected or something selected is not an object of a live database.
	 */
	protected boolean isRestricted() {
		if (selection.isEmpty())
			return true;
		for (Iterator it = selection.iterator(); it.hasNext();)
			if (!(it.next() instanceof ICatalogObject))
				return true;
		return false;
	}
}
