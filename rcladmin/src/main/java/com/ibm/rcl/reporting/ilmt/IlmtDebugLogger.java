/*
 * Forwards license metric DebugLogger messages to a Log4j logger at the matching level, only when
 * that level is enabled; getInstance lazily creates and returns a shared instance.
 */
package com.ibm.rcl.reporting.ilmt;

import com.ibm.license.metric.DebugLogger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IlmtDebugLogger implements DebugLogger {
	private static final Logger logger = LogManager.getLogger(IlmtDebugLogger.class);

	private IlmtDebugLogger() {

	}
	
	private static IlmtDebugLogger _instance = null;

	@Override
	public void debug(String arg0) {
		// The caller has already built the message, so this level check only skips the logging
		// call itself.
		if (logger.isDebugEnabled()) {
			logger.debug(arg0);
		}
	}

	@Override
	public void error(String arg0) {
		if (logger.isErrorEnabled()) {
			logger.error(arg0);
		}
	}

	@Override
	public void info(String arg0) {
		if (logger.isInfoEnabled()) {
			logger.info(arg0);
		}
	}

	@Override
	public void warn(String arg0) {
		if (logger.isWarnEnabled()) {
			logger.warn(arg0);
		}
	}

	public static IlmtDebugLogger getInstance() {
		if (_instance == null) {
			_instance = new IlmtDebugLogger();
		}
		return _instance;
	}
}
