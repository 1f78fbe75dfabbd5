/* Stand-in for the funcpub module (com.valbetor.funcpub): one corporation-initialisation function and its state for one corporation. */
package com.valbetor.funcpub.pojo.corpinit;

public class SysInitFunction {

	private Long functionId;

	/** 执行法人初始化的actor类和方法 */
	private String actorClass;

	private String actorMethod;

	/** 该功能在所查法人下的执行状态，未执行时为null */
	private String executionStatus;

	public Long getFunctionId() {
		return functionId;
	}

	public void setFunctionId(Long functionId) {
		this.functionId = functionId;
	}

	public String getActorClass() {
		return actorClass;
	}

	public void setActorClass(String actorClass) {
		this.actorClass = actorClass;
	}

	public String getActorMethod() {
		return actorMethod;
	}

	public void setActorMethod(String actorMethod) {
		this.actorMethod = actorMethod;
	}

	public String getExecutionStatus() {
		return executionStatus;
	}

	public void setExecutionStatus(String executionStatus) {
		this.executionStatus = executionStatus;
	}
}
