package com.valbetor.governor.bean;

import java.io.Serializable;

/**
 * 数据源(proxool-config.xml)配置信息bean
 * 
 */
public class DatabaseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String dbType;
	private String dbDriver;
	private String userName;
	private String driverURL;
	private String testSQL;
	private String testBeforeUse;
	private String testAfterUse;
	private String verbose;
	private String trace;
	private String sleepTime;
	private String maxConnLifetime;
	private String maxConn;
	private String minConn;
	private String buildThrottle;
	private String startedThreshold;
	private String maxActiveTime;
	private String prototypeCount;
	private String isJDBmonitor;
	private String serverAddr;
	private String dbName;

	public String getDbType() {
		return dbType;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	public String getDbDriver() {
		return dbDriver;
	}

	public void setDbDriver(String dbDriver) {
		this.dbDriver = dbDriver;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDriverURL() {
		return driverURL;
	}

	public void setDriverURL(String driverURL) {
		this.driverURL = driverURL;
	}

	public String getTestSQL() {
		return testSQL;
	}

	public void setTestSQL(String testSQL) {
		this.testSQL = testSQL;
	}

	public String getTestBeforeUse() {
		return testBeforeUse;
	}

	public void setTestBeforeUse(String testBeforeUse) {
		this.testBeforeUse = testBeforeUse;
	}

	public String getTestAfterUse() {
		return testAfterUse;
	}

	public void setTestAfterUse(String testAfterUse) {
		this.testAfterUse = testAfterUse;
	}

	public String getVerbose() {
		return verbose;
	}

	public void setVerbose(String verbose) {
		this.verbose = verbose;
	}

	public String getTrace() {
		return trace;
	}

	public void setTrace(String trace) {
		this.trace = trace;
	}

	public String getSleepTime() {
		return sleepTime;
	}

	public void setSleepTime(String sleepTime) {
		this.sleepTime = sleepTime;
	}

	public String getMaxConnLifetime() {
		return maxConnLifetime;
	}

	public void setMaxConnLifetime(String maxConnLifetime) {
		this.maxConnLifetime = maxConnLifetime;
	}

	public String getMaxConn() {
		return maxConn;
	}

	public void setMaxConn(String maxConn) {
		this.maxConn = maxConn;
	}

	public String getMinConn() {
		return minConn;
	}

	public void setMinConn(String minConn) {
		this.minConn = minConn;
	}

	public String getBuildThrottle() {
		return buildThrottle;
	}

	public void setBuildThrottle(String buildThrottle) {
		this.buildThrottle = buildThrottle;
	}

	public String getStartedThreshold() {
		return startedThreshold;
	}

	public void setStartedThreshold(String startedThreshold) {
		this.startedThreshold = startedThreshold;
	}

	public String getMaxActiveTime() {
		return maxActiveTime;
	}

	public void setMaxActiveTime(String maxActiveTime) {
		this.maxActiveTime = maxActiveTime;
	}

	public String getPrototypeCount() {
		return prototypeCount;
	}

	public void setPrototypeCount(String prototypeCount) {
		this.prototypeCount = prototypeCount;
	}

	public String getIsJDBmonitor() {
		return isJDBmonitor;
	}

	public void setIsJDBmonitor(String isJDBmonitor) {
		this.isJDBmonitor = isJDBmonitor;
	}

	public String getServerAddr() {
		return serverAddr;
	}

	public void setServerAddr(String serverAddr) {
		this.serverAddr = serverAddr;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}
}
