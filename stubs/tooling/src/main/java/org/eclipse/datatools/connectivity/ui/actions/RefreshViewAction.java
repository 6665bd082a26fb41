/* Stand-in for DTP's connection-profile refresh action (org.eclipse.datatools.connectivity.ui, which
   no registry serves): keeps the first selected element and refreshes the viewer at it. */
package org.eclipse.datatools.connectivity.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;

public class RefreshViewAction extends Action {
    private final StructuredViewer viewer;
    protected Object m_selobj;

    public RefreshViewAction(StructuredViewer viewer) {
        this.viewer = viewer;
    }

    public void selectionChanged(IAction action, ISelection selection) {
        m_selobj = selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).getFirstElement() : null;
    }

    protected Object getSelection() {
        return m_selobj;
    }

    @Override
    public void run() {
        if (viewer != null && m_selobj != null)
            viewer.refresh(m_selobj);
    }
}
