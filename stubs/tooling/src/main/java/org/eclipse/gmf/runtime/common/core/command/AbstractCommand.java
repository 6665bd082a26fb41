/* Stand-in for GMF's base command (org.eclipse.gmf.runtime.common.core.command), which no registry
   serves: execute, undo and redo run the subclass's doExecuteWithResult, doUndoWithResult and
   doRedoWithResult and keep their result. */
package org.eclipse.gmf.runtime.common.core.command;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;

public abstract class AbstractCommand extends AbstractOperation implements ICommand {
    private CommandResult commandResult;

    protected AbstractCommand(String label) {
        super(label);
    }

    public CommandResult getCommandResult() {
        return commandResult;
    }

    private static IProgressMonitor monitor(IProgressMonitor monitor) {
        return monitor == null ? new NullProgressMonitor() : monitor;
    }

    public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        commandResult = doExecuteWithResult(monitor(monitor), info);
        return commandResult.getStatus();
    }

    public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        commandResult = doUndoWithResult(monitor(monitor), info);
        return commandResult.getStatus();
    }

    public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        commandResult = doRedoWithResult(monitor(monitor), info);
        return commandResult.getStatus();
    }

    protected abstract CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) throws ExecutionException;

    protected abstract CommandResult doUndoWithResult(IProgressMonitor monitor, IAdaptable info) throws ExecutionException;

    protected abstract CommandResult doRedoWithResult(IProgressMonitor monitor, IAdaptable info) throws ExecutionException;
}
