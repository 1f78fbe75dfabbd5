/* Stand-in for JDBMonitor (com.cownew.JDBMonitor): one statement run on a monitored connection. */
package com.cownew.JDBMonitor.common;

import java.sql.Timestamp;
import java.util.Map;
import java.util.TreeMap;

public class SQLInfo {

	private String sql;

	private Map<Integer, Object> parameters;

	private Timestamp beginTime;

	private Timestamp endTime;

	public SQLInfo(String sql, Map<Integer, Object> parameters, Timestamp beginTime, Timestamp endTime) {
		this.sql = sql;
		this.parameters = new TreeMap<Integer, Object>(parameters);
		this.beginTime = beginTime;
		this.endTime = endTime;
	}

	public String getSql() {
		return sql;
	}

	public Timestamp getBeginTime() {
		return beginTime;
	}

	public Timestamp getEndTime() {
		return endTime;
	}

	/** 按序号拼接绑定参数，如"1=abc, 2=5"，无参数时为"" */
	public String parameterToString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<Integer, Object> e : parameters.entrySet()) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}
}
