/* Stand-in for the data tools' reverse-delete command, which can't be had here: stands for an
   element already added to its container (a clone; the container as DTP's containment service
   knows it); undo takes it out again, redo puts it back. */
package com.ibm.datatools.core.internal.ui.command;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.datatools.connectivity.sqm.core.containment.ContainmentServiceImpl;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;

public class ReverseDeleteCommand extends DataToolsCommand {
    private final EObject element;
    private EObject container;
    private EStructuralFeature feature;
    private int index;

    public ReverseDeleteCommand(String label, EObject element) {
        super(label);
        this.element = element;
    }

    protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
        container = ContainmentServiceImpl.INSTANCE.getContainer(element);
        feature = ContainmentServiceImpl.INSTANCE.getContainmentFeature(element);
        return CommandResult.newOKCommandResult(element);
    }

    @SuppressWarnings("unchecked")
    protected CommandResult doUndoWithResult(IProgressMonitor monitor, IAdaptable info) {
        if (container != null) {
            if (feature.isMany()) {
                EList<Object> list = (EList<Object>) container.eGet(feature);
                index = list.indexOf(element);
                list.remove(element);
            } else {
                container.eUnset(feature);
            }
        }
        return CommandResult.newOKCommandResult();
    }

    @SuppressWarnings("unchecked")
    protected CommandResult doRedoWithResult(IProgressMonitor monitor, IAdaptable info) {
        if (container != null) {
            if (feature.isMany())
                ((EList<Object>) container.eGet(feature)).add(index, element);
            else
                container.eSet(feature, element);
        }
        return CommandResult.newOKCommandResult(element);
    }
}
