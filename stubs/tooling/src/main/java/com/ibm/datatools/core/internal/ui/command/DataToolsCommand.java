/* Stand-in for the data tools' base command (com.ibm.datatools.core.internal.ui.command), which
   can't be had here: a GMF command with a label. */
package com.ibm.datatools.core.internal.ui.command;

import org.eclipse.gmf.runtime.common.core.command.AbstractCommand;

public abstract class DataToolsCommand extends AbstractCommand {
    protected DataToolsCommand(String label) {
        super(label);
    }
}
