/* Stand-in for the data tools' command-flush listener, which can't be had here (nothing
   flushes a command stack here, so it is never told). */
package com.ibm.datatools.core.services;

public interface ICommandFlushListener {
}
