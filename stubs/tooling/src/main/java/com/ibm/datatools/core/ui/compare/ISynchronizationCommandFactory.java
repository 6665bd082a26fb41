/* Stand-in for the data tools' synchronization extension interface, which can't be had here: a
   factory contributed (extension point com.ibm.datatools.core.ui.synchronization) for a compare
   item class. */
package com.ibm.datatools.core.ui.compare;

import com.ibm.datatools.compare.CompareItem;

import org.eclipse.gmf.runtime.common.core.command.ICommand;

public interface ISynchronizationCommandFactory {
    ICommand createSynchronizationCommand(CompareItem item, boolean leftToRight);
}
