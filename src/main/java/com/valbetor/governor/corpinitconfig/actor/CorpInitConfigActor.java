/*
 * Handles request actions for per-function initial configuration: batch delete, paged search,
 * detail and save-or-update. Each action builds a fresh CorpInitConfigService over the actor's
 * commonDao, passes it values read from req, and writes the result or a retCode/retMessage pair
 * back into req. Failures from the service are reported as code 300 instead of being rethrown,
 * except in the detail action, which has no catch.
 */
package com.valbetor.governor.corpinitconfig.actor;

import com.valbetor.funcpub.corpinitconfig.service.CorpInitConfigService;
import com.valbetor.funcpub.corpinitconfig.service.ICorpInitConfigService;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.Actor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;

public class CorpInitConfigActor extends Actor {

	
	//批量删除
	public void delCorpInitConfig() throws JDOMException {
		ICorpInitConfigService configService = new CorpInitConfigService(commonDao);
		// The selected function ids arrive as the texts of the "paramp" elements and are passed to
		// the service as one batch.
		List<String> functionIds = req.getReqDataTexts("paramp");
		
		try {
			configService.delInitConfig(functionIds);
		} catch (BimisException e) {
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", "操作失败");
			return;
		}
		
		req.addRspData("retCode", "200");
		req.addRspData("retMessage", "操作成功");
	}
	
	//查询
	public void queryCorpInitConfigList() throws JDOMException {
		ICorpInitConfigService configService = new CorpInitConfigService(commonDao);
		String functionTitle = req.getReqDataStr("functionTitle");
		String systemCode = req.getReqDataStr("systemCode");
		
		Map<String , Object> params = new HashMap<String, Object>();
		// Unlike the corp list, both filters are always put, wrapped in % wildcards for a
		// contains-match, whether or not a value was sent.
		params.put("functionTitle", "%"+functionTitle+"%");
		params.put("systemCode", "%"+systemCode+"%");
		
		Element result;
		try {
			result = configService.queryInitConfigListPage(params, req.getReqPageInfo());
			req.addRspData(result.removeContent());
		} catch (BimisException e) {
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", "操作失败");
		}
	}
	
	//详情
	public void getCorpInitConfig() throws JDOMException {
		ICorpInitConfigService configService = new CorpInitConfigService(commonDao);
		Long functionId = req.getReqDataLong("functionId");
		Element result = configService.getCorpInitConfig(functionId);
		req.addRspData(result.removeContent());
	}
	
	//添加或修改
	public void editCorpInitConfig() throws JDOMException {
		ICorpInitConfigService configService = new CorpInitConfigService(commonDao);
		try {
			// The whole request data map is passed through, and the service decides between insert
			// and update. On success, callbackType closeCurrent is added to the response.
			configService.saveOrUpdateInitConfig(req.getReqDataMap());
		} catch (BimisException e) {
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", "操作失败");
			return;
		}
		
		req.addRspData("retCode", "200");
		req.addRspData("retMessage", "操作成功");
		req.addRspData("callbackType", "closeCurrent");
	}
	
}
