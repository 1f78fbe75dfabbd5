/* Stand-in for the funcpub module (com.valbetor.funcpub): the initialisation state of one function for one corporation. */
package com.valbetor.funcpub.pojo.corpinitlog;

import java.util.Date;

public class CorpInitLog {

	private Long functionId;

	private String corpcode;

	private String executionStatus;

	private String executionIp;

	private String executionUsercode;

	private Date executionTime;

	public Long getFunctionId() {
		return functionId;
	}

	public void setFunctionId(Long functionId) {
		this.functionId = functionId;
	}

	public String getCorpcode() {
		return corpcode;
	}

	public void setCorpcode(String corpcode) {
		this.corpcode = corpcode;
	}

	public String getExecutionStatus() {
		return executionStatus;
	}

	public void setExecutionStatus(String executionStatus) {
		this.executionStatus = executionStatus;
	}

	public String getExecutionIp() {
		return executionIp;
	}

	public void setExecutionIp(String executionIp) {
		this.executionIp = executionIp;
	}

	public String getExecutionUsercode() {
		return executionUsercode;
	}

	public void setExecutionUsercode(String executionUsercode) {
		this.executionUsercode = executionUsercode;
	}

	public Date getExecutionTime() {
		return executionTime;
	}

	public void setExecutionTime(Date executionTime) {
		this.executionTime = executionTime;
	}
}
