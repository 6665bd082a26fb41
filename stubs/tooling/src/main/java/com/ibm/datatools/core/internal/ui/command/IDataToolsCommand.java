/* Stand-in for the data tools' command interface, which can't be had here: a command that tells
   which model elements it made or changed. */
package com.ibm.datatools.core.internal.ui.command;

import java.util.Collection;

import org.eclipse.gmf.runtime.common.core.command.ICommand;

public interface IDataToolsCommand extends ICommand {
    Collection getAffectedObjects();
}
