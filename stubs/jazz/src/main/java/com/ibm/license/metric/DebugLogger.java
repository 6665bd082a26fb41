/* Stand-in for the licence metric library's logging interface, which can't be had here. */
package com.ibm.license.metric;

/** Where the metric library sends its messages. */
public interface DebugLogger {

	void debug(String message);

	void error(String message);

	void info(String message);

	void warn(String message);
}
