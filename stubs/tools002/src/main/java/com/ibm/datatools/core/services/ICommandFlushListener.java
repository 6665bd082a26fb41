/* Stand-in for the data tools' command-flush listener, which can't be had here: told when the
   command stack is flushed. */
package com.ibm.datatools.core.services;

import java.util.EventObject;

public interface ICommandFlushListener {
    void commandStackFlushed(EventObject event);
}
