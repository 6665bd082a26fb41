/* Stand-in for GMF's command result (org.eclipse.gmf.runtime.common.core.command), which no
   registry serves: a status and the value a command returns. */
package org.eclipse.gmf.runtime.common.core.command;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CommandResult {
    private final IStatus status;

    /**
     * The returnValue argument is ignored in this stub and there is no getReturnValue, unlike
     * GMF's CommandResult, which keeps the value and gives it back.
     */
    public CommandResult(IStatus status, Object returnValue) {
        this.status = status;
    }

    public static CommandResult newOKCommandResult() {
        return new CommandResult(Status.OK_STATUS, null);
    }

    public static CommandResult newOKCommandResult(Object returnValue) {
        return new CommandResult(Status.OK_STATUS, returnValue);
    }

    public static CommandResult newErrorCommandResult(Throwable throwable) {
        return new CommandResult(new Status(IStatus.ERROR, "org.eclipse.gmf.runtime.common.core", String.valueOf(throwable.getMessage()), throwable), null);
    }

    public static CommandResult newCancelledCommandResult() {
        return new CommandResult(Status.CANCEL_STATUS, null);
    }

    public IStatus getStatus() {
        return status;
    }
}
