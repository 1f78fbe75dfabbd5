/* Stand-in for JDBMonitor (com.cownew.JDBMonitor): turns any error into a LoggerException. */
package com.cownew.JDBMonitor.common;

public class LoggerUtils {

	public static LoggerException toLoggerException(Throwable t) {
		if (t instanceof LoggerException) {
			return (LoggerException) t;
		}
		return new LoggerException(t);
	}
}
