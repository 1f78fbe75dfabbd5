/* Stand-in for JDBMonitor (com.cownew.JDBMonitor): the error a listener reports. */
package com.cownew.JDBMonitor.common;

public class LoggerException extends Exception {

	private static final long serialVersionUID = 1L;

	public LoggerException(String message) {
		super(message);
	}

	public LoggerException(Throwable cause) {
		super(cause);
	}
}
