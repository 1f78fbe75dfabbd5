/* Stand-in for JDBMonitor (com.cownew.JDBMonitor): a listener that the monitoring driver hands every statement to. */
package com.cownew.JDBMonitor.common;

public interface IDBListener {

	/** 初始化监听器，arg取自jdbmonitor.xml */
	void init(String arg) throws LoggerException;

	void logSql(SQLInfo info) throws LoggerException;

	void close() throws LoggerException;
}
