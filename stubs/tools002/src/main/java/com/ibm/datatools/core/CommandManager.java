/* Stand-in for the data tools' command manager, which can't be had here: runs a unit of model
   changes and keeps the listeners told when its command stack is flushed. */
package com.ibm.datatools.core;

import com.ibm.datatools.core.services.ICommandFlushListener;

import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommandManager {
    private final List<ICommandFlushListener> listeners = new CopyOnWriteArrayList<>();

    public void runCommand(Runnable runnable) {
        runnable.run();
    }

    public void addFlushListener(ICommandFlushListener listener) {
        listeners.add(listener);
    }

    public void removeFlushListener(ICommandFlushListener listener) {
        listeners.remove(listener);
    }

    public void flush() {
        for (ICommandFlushListener listener : listeners)
            listener.commandStackFlushed(new EventObject(this));
    }
}
