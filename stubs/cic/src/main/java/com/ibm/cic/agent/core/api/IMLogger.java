/* Stand-in for the installer agent's log, which can't be had here: a class's logger writes to
 * java.util.logging under the class's name. */
package com.ibm.cic.agent.core.api;

import java.util.logging.Level;
import java.util.logging.Logger;

public class IMLogger {

	public static ILogger getLogger(Class<?> cls) {
		Logger logger = Logger.getLogger(cls.getName());
		return t -> logger.log(Level.SEVERE, t.toString());
	}
}
