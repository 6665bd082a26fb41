/* Stand-in for the data tools' command manager, which can't be had here: runs a unit of model
   changes; nothing flushes its command stack here, so its flush listeners are never told. */
package com.ibm.datatools.core;

import com.ibm.datatools.core.services.ICommandFlushListener;

public class CommandManager {
    public void runCommand(Runnable runnable) {
        runnable.run();
    }

    public void addFlushListener(ICommandFlushListener listener) {
    }

    public void removeFlushListener(ICommandFlushListener listener) {
    }
}
