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

	/** The function of functionId (every function without it) with its state for corpcode (INIT when never run). */
	public List<SysInitFunction> queryCorpInitStatusList(Map<String, Object> param) throws BimisException {
		return commonDao.queryByNamedSqlForList(NS + "queryCorpInitStatusList", param);
	}

	/** <Data> of the functions (optionally of systemCode) with their state and last run for corpcode. */
	public Element queryCorpInitConfig(Map param) throws BimisException {
		return commonDao.queryByNamedSql(NS + "queryCorpInitConfig", param);
	}
}
