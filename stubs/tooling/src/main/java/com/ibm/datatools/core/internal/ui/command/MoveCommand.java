/* Stand-in for the data tools' move command, which can't be had here: moves the element at one
   position of a many-valued feature to another; undo moves it back. */
package com.ibm.datatools.core.internal.ui.command;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;

public class MoveCommand extends DataToolsCommand {
    private final EObject owner;
    private final EStructuralFeature feature;
    private final int oldPosition;
    private final int newPosition;

    public MoveCommand(String label, EObject owner, EStructuralFeature feature, int oldPosition, int newPosition) {
        super(label);
        this.owner = owner;
        this.feature = feature;
        this.oldPosition = oldPosition;
        this.newPosition = newPosition;
    }

    @SuppressWarnings("unchecked")
    private void move(int from, int to) {
        ((EList<Object>) owner.eGet(feature)).move(to, from);
    }

    protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
        move(oldPosition, newPosition);
        return CommandResult.newOKCommandResult();
    }

    protected CommandResult doUndoWithResult(IProgressMonitor monitor, IAdaptable info) {
        move(newPosition, oldPosition);
        return CommandResult.newOKCommandResult();
    }

    protected CommandResult doRedoWithResult(IProgressMonitor monitor, IAdaptable info) {
        return doExecuteWithResult(monitor, info);
    }
}
