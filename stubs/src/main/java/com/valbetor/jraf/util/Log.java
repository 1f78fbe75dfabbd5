/* Stand-in for the JRAF framework: the framework's logger, over log4j. */
package com.valbetor.jraf.util;

import org.apache.log4j.Logger;

public class Log {

	private Logger logger;

	public Log(Class<?> clazz) {
		logger = Logger.getLogger(clazz);
	}

	public Log(String name) {
		logger = Logger.getLogger(name);
	}

	public void logError(String msg) {
		logger.error(msg);
	}

	public void logError(Throwable t) {
		logger.error(t == null ? null : t.getMessage(), t);
	}

	public void logError(String msg, Throwable t) {
		logger.error(msg, t);
	}

	public void logInfo(String msg) {
		logger.info(msg);
	}

	public void logDebug(String msg) {
		logger.debug(msg);
	}
}
