package com.valbetor.governor.actor.corpinit;

import com.valbetor.jraf.services.Actor;

import org.jdom.JDOMException;

public class CorpInitTestActor extends Actor {

	public void InitData() throws JDOMException {
	    String corpcode = this.req.getReqDataStr("newCorpcode");
	    String functionId = this.req.getReqDataStr("functionId");
	    System.out.println("测试Actor 初始化数据成功！" + corpcode + " - " + functionId);
	    this.req.addRspData("status", "SUCC");
	}

}
