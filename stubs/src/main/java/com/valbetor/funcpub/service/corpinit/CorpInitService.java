/* Stand-in for the funcpub module (com.valbetor.funcpub): the corporation-initialisation functions and their state for a corporation. */
package com.valbetor.funcpub.service.corpinit;

import com.valbetor.funcpub.pojo.corpinit.SysInitFunction;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;

import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class CorpInitService {

	static final String NS = "com.valbetor.funcpub.mybatis.public.corpinit.";

	private CommonDao commonDao;

	public CorpInitService(CommonDao commonDao) {
		this.commonDao = commonDao;
	}

	/** 查询功能(无functionId时查全部)在corpcode下的状态，未执行为INIT */
	public List<SysInitFunction> queryCorpInitStatusList(Map<String, Object> param) throws BimisException {
		return commonDao.queryByNamedSqlForList(NS + "queryCorpInitStatusList", param);
	}

	/** 查询功能(可按systemCode)在corpcode下的状态及最近执行情况 */
	public Element queryCorpInitConfig(Map param) throws BimisException {
		return commonDao.queryByNamedSql(NS + "queryCorpInitConfig", param);
	}
}
