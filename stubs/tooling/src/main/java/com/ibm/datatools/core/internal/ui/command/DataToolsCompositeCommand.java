/* Stand-in for the data tools' composite command, which can't be had here. */
package com.ibm.datatools.core.internal.ui.command;

import org.eclipse.gmf.runtime.common.core.command.CompositeCommand;

public class DataToolsCompositeCommand extends CompositeCommand {
    public DataToolsCompositeCommand(String label) {
        super(label);
    }
}
