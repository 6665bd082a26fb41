/* Stand-in for DTP's server-explorer refresh action (org.eclipse.datatools.connectivity.sqm.server.ui,
   which no registry serves): keeps the selection and refreshes the viewer at each selected element. */
package org.eclipse.datatools.connectivity.sqm.server.internal.ui.explorer.actions.popup;

import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;

public class RevisedRefreshAction extends Action {
    private final StructuredViewer viewer;
    private ISelection selection = StructuredSelection.EMPTY;

    public RevisedRefreshAction(StructuredViewer viewer) {
        this.viewer = viewer;
    }

    public void selectionChanged(IAction action, ISelection selection) {
        setSelection(selection);
    }

    protected void setSelection(ISelection selection) {
        this.selection = selection;
    }

    protected ISelection getSelection() {
        return selection;
    }

    @Override
    public void run() {
        if (viewer == null || !(selection instanceof IStructuredSelection))
            return;
        for (Iterator<?> it = ((IStructuredSelection) selection).iterator(); it.hasNext();)
            viewer.refresh(it.next());
    }
}
