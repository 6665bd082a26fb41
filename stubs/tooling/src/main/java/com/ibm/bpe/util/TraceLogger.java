/* Stand-in for the process engine's trace logger type, which can't be had here: the trace type
   constant that the query API exceptions of tooling pass. */
package com.ibm.bpe.util;

public interface TraceLogger {
    int TYPE_DEBUG = 1;
}
