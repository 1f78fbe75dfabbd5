/* Stand-in for the funcpub module (com.valbetor.funcpub): the state of a corporation-initialisation function. */
package com.valbetor.funcpub.pojo.corpinitlog;

public enum CorpInitExecutionStatus {

	INIT("INIT"), SUCC("SUCC"), FAILD("FAILD");

	private String value;

	private CorpInitExecutionStatus(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
