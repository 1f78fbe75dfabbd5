/* Stand-in for the funcpub module (com.valbetor.funcpub): initialises a corporation for one function by running the function's actor. */
package com.valbetor.funcpub.service.corpinit;

import com.valbetor.funcpub.pojo.corpinit.SysInitFunction;
import com.valbetor.funcpub.pojo.corpinitlog.CorpInitExecutionStatus;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.PkgUtil;

import org.jdom.Element;

public class CorpInitDefaultImpl {

	private static Log log = new Log(CorpInitDefaultImpl.class);

	private CommonDao commonDao;

	public CorpInitDefaultImpl(CommonDao commonDao) {
		this.commonDao = commonDao;
	}

	/** 调用功能的actor方法初始化法人，异常或状态未知时返回FAILD */
	public CorpInitExecutionStatus init(SysInitFunction function, String newCorpcode, String copyCorpcode, PkgUtil req) {
		try {
			PkgUtil initReq = new PkgUtil();
			Element reqData = initReq.getReqData();
			reqData.addContent(new Element("newCorpcode").setText(newCorpcode));
			reqData.addContent(new Element("copyCorpcode").setText(copyCorpcode == null ? "" : copyCorpcode));
			reqData.addContent(new Element("functionId").setText(String.valueOf(function.getFunctionId())));
			Actor.callActor(function.getActorClass(), function.getActorMethod(), initReq, commonDao);
			String status = initReq.getPkg().getRootElement().getChild("RspData").getChildTextTrim("status");
			for (CorpInitExecutionStatus s : CorpInitExecutionStatus.values()) {
				if (s.getValue().equals(status)) {
					return s;
				}
			}
			log.logError("法人初始化功能" + function.getFunctionId() + "返回未知状态: " + status);
		} catch (Exception e) {
			log.logError("法人初始化功能" + function.getFunctionId() + "执行失败", e);
		}
		return CorpInitExecutionStatus.FAILD;
	}

	/** 清空法人复制用的临时对照表 */
	public void clearTempRef() throws BimisException {
		commonDao.updateByNamedSql(CorpInitService.NS + "clearTempRef", null);
	}
}
