/* Stand-in for GMF's command interface (org.eclipse.gmf.runtime.common.core.command), which no
   registry serves: an undoable operation with a result. */
package org.eclipse.gmf.runtime.common.core.command;

import org.eclipse.core.commands.operations.IUndoableOperation;

public interface ICommand extends IUndoableOperation {
    CommandResult getCommandResult();
}
