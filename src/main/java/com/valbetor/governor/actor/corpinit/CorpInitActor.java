package com.valbetor.governor.actor.corpinit;

import com.valbetor.funcpub.pojo.corpinit.SysInitFunction;
import com.valbetor.funcpub.pojo.corpinitlog.CorpInitExecutionStatus;
import com.valbetor.funcpub.pojo.corpinitlog.CorpInitLog;
import com.valbetor.funcpub.service.corpinit.CorpInitDefaultImpl;
import com.valbetor.funcpub.service.corpinit.CorpInitService;
import com.valbetor.funcpub.service.corpinitlog.CorpInitLogService;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * 根据功能ID 初始化模版机构数据
 *
 *
 */
public class CorpInitActor extends Actor {
	
	/**
	 * 根据功能点类型及 功能点ID 初始化 corpcode模版机构数据
	 * @throws Exception 
	 */
	public void initFunction() throws Exception {
		String functionId = this.req.getReqDataStr("functionId");
		String newCorpcode = this.req.getReqDataStr("corpcode");
		String copyCorpcode = this.req.getReqDataStr("copyCorpCode");
		if(StringUtil.isNullOrEmpty(functionId) || StringUtil.isNullOrEmpty(newCorpcode)){
			Element elm=new Element("status");
			elm.setText(CorpInitExecutionStatus.FAILD.getValue());
			this.req.addRspData(elm.removeContent());
		    return;
		}	
		//根据corpcode 获取初始化状态
		Map<String,Object> param= new HashMap<String, Object>();
		param.put("functionId", Long.valueOf(functionId));
		param.put("corpcode", newCorpcode);
    	List<SysInitFunction> initConfigList = new CorpInitService(this.commonDao).queryCorpInitStatusList(param);
    	if(initConfigList!=null && !initConfigList.isEmpty()){
    		SysInitFunction initFunction=initConfigList.get(0);
			if(CorpInitExecutionStatus.SUCC.getValue().equals(initFunction.getExecutionStatus())){
				Element elm=new Element("status");
				elm.setText(CorpInitExecutionStatus.SUCC.getValue());
				this.req.addRspData(elm.removeContent());
			    return;
			}else{//未初始化与初始化失败均重新初始化
				CorpInitDefaultImpl corpInit = new CorpInitDefaultImpl(this.commonDao);
				CorpInitExecutionStatus result=corpInit.init(initFunction, newCorpcode, copyCorpcode, this.req);
				//保存日志
				CorpInitLog corpInitLog=new CorpInitLog();
				corpInitLog.setFunctionId(Long.valueOf(functionId));
				corpInitLog.setCorpcode(newCorpcode);
				corpInitLog.setExecutionStatus(result.getValue());
				corpInitLog.setExecutionIp(this.req.getIP());  //执行IP
				corpInitLog.setExecutionUsercode(this.req.getUserCD());//执行用户
				corpInitLog.setExecutionTime(new Date());//执行时间  
				new CorpInitLogService(this.commonDao).insertOrUpdateCorpInitLog(corpInitLog);
				Element elm=new Element("status");
				elm.setText(String.valueOf(result.getValue()));
				this.req.addRspData(elm.removeContent());
			    return;
			}
    	}else{
    		Element elm=new Element("status");
    		elm.setText(CorpInitExecutionStatus.FAILD.getValue());
    		this.req.addRspData(elm.removeContent());
		    return;
    	}
	}
	
	/**
	 * 清空临时关联关系表
	 */
	public void clearTempRef(){
		try{
			new CorpInitDefaultImpl(this.commonDao).clearTempRef();
		}catch(BimisException e){
			this.getLog().logError(
					"清空临时关联关系表错误！", e);
		}
	}
	
	/**
	 * 重置法人初始化
	 */
	public void resetCorpInit() throws Exception{
		String functionIds = this.req.getReqDataStr("functionIds");
		String corpcode = this.req.getReqDataStr("corpcode");
		try {
			String[] functionIdArr = functionIds.split(",");
			CorpInitLogService corpInitLogService = new CorpInitLogService(this.commonDao);
			this.commonDao.beginTransaction();
			for(int i = 0; functionIdArr != null && i < functionIdArr.length; i++){
				CorpInitLog corpInitLog=new CorpInitLog();
				corpInitLog.setFunctionId(Long.valueOf(functionIdArr[i]));
				corpInitLog.setCorpcode(corpcode);
				corpInitLog.setExecutionStatus(CorpInitExecutionStatus.INIT.getValue()); //设置为未初始化状态
				corpInitLog.setExecutionIp(this.req.getIP());  //执行IP
				corpInitLog.setExecutionUsercode(this.req.getUserCD());//执行用户
				corpInitLog.setExecutionTime(new Date());//执行时间
				corpInitLogService.insertOrUpdateCorpInitLog(corpInitLog);
			}
			this.commonDao.commitTransaction();
			Element resultElm = new Element("Data");
			resultElm.setText("succ");
			this.req.addRspData(resultElm.removeContent());
		} catch (BimisException e) {
			this.commonDao.rollBack();
			this.getLog().logError("重置法人初始化数据错误！");
			Element resultElm = new Element("Data");
			resultElm.setText("faild");
			this.req.addRspData(resultElm.removeContent());
		}
	}

	public void queryCorpInitConfig() throws JDOMException, BimisException {
		Element result=new CorpInitService(this.commonDao).queryCorpInitConfig(this.req.getReqDataMap());
		this.req.addRspData(result.removeContent());
	}
}
