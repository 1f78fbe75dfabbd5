package com.valbetor.governor.actor.initlog;

import com.valbetor.funcpub.service.corpinitlog.CorpInitLogService;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.Actor;

import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;

public class CorpInitLogActor extends Actor {
	
	public void insertCorpInitLog() throws JDOMException {
		try {
			Map<String,Object> param=this.req.getReqDataMap();
			param.put("executionIp",this.req.getIP());
			CorpInitLogService corpInitLogService=new CorpInitLogService();
			corpInitLogService.insertCorpInitLog(param);
		} catch (BimisException e) {
			this.getLog().logError(e);
		}
	}

	public void queryCorpInitLog() throws JDOMException{
		Element result=new CorpInitLogService(this.commonDao).queryCorpInitLog(this.req.getReqDataMap(),this.req.getReqPageInfo());
		this.req.addRspData(result.removeContent());	
	}
}
