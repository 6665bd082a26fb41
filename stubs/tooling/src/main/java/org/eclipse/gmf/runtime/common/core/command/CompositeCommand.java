/* Stand-in for GMF's composite command (org.eclipse.gmf.runtime.common.core.command), which no
   registry serves: runs its commands in order, undoes them in reverse order. */
package org.eclipse.gmf.runtime.common.core.command;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;

public class CompositeCommand extends AbstractCommand {
    private final List<IUndoableOperation> children = new ArrayList<>();

    public CompositeCommand(String label) {
        super(label);
    }

    public void compose(IUndoableOperation operation) {
        if (operation != null)
            children.add(operation);
    }

    public boolean isEmpty() {
        return children.isEmpty();
    }

    /**
     * Every child's status is ignored in this stub, and the result is OK whatever the children
     * return, unlike GMF's CompositeCommand, which combines its children's results into its own.
     */
    protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        for (IUndoableOperation child : children)
            child.execute(monitor, info);
        return CommandResult.newOKCommandResult();
    }

    protected CommandResult doUndoWithResult(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        for (int i = children.size() - 1; i >= 0; i--)
            children.get(i).undo(monitor, info);
        return CommandResult.newOKCommandResult();
    }

    protected CommandResult doRedoWithResult(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        for (IUndoableOperation child : children)
            child.redo(monitor, info);
        return CommandResult.newOKCommandResult();
    }
}
