/* Stand-in for the funcpub module (com.valbetor.funcpub): the corporation-initialisation log, one row per function and corporation. */
package com.valbetor.funcpub.service.corpinitlog;

import com.valbetor.funcpub.pojo.corpinitlog.CorpInitLog;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.services.JrafSessionFactory;
import com.valbetor.jraf.util.StringUtil;
import com.valbetor.jraf.util.XmlUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class CorpInitLogService {

	private static final String NS = "com.valbetor.funcpub.mybatis.public.corpinit.";

	private CommonDao commonDao;

	/** 使用当前线程的JRAF会话 */
	public CorpInitLogService() {
		this(new CommonDao(JrafSessionFactory.getInstance().openSession()));
	}

	public CorpInitLogService(CommonDao commonDao) {
		this.commonDao = commonDao;
	}

	/** 保存执行日志，已存在则更新 */
	public void insertOrUpdateCorpInitLog(CorpInitLog corpInitLog) throws BimisException {
		commonDao.insertByNamedSql(NS + "insertOrUpdateCorpInitLog", corpInitLog);
	}

	/** 根据map保存执行日志，执行时间取当前时间 */
	public void insertCorpInitLog(Map param) throws BimisException {
		String functionId = (String) param.get("functionId");
		if (StringUtil.isNullOrEmpty(functionId)) {
			throw new BimisException("-1", "缺少functionId");
		}
		CorpInitLog corpInitLog = new CorpInitLog();
		try {
			corpInitLog.setFunctionId(Long.valueOf(functionId.trim()));
		} catch (NumberFormatException e) {
			throw new BimisException("-1", "functionId不是数字: " + functionId);
		}
		corpInitLog.setCorpcode((String) param.get("corpcode"));
		corpInitLog.setExecutionStatus((String) param.get("executionStatus"));
		corpInitLog.setExecutionIp((String) param.get("executionIp"));
		corpInitLog.setExecutionUsercode((String) param.get("executionUsercode"));
		corpInitLog.setExecutionTime(new Date());
		insertOrUpdateCorpInitLog(corpInitLog);
	}

	/** 分页查询初始化日志 */
	public Element queryCorpInitLog(Map param, Element pageInfo) {
		try {
			List list = commonDao.queryByNamedSqlForListWithPage(NS + "queryCorpInitLog", pageInfo, param);
			return XmlUtil.createDataObjectElementWithPage(list, commonDao.getRecordCount(), commonDao.getPageSize(),
					commonDao.getPageNo());
		} catch (BimisException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
