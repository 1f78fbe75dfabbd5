/* Stand-in for the funcpub module (com.valbetor.funcpub): configuration of the corporation-initialisation functions (table sys_init_function). */
package com.valbetor.funcpub.corpinitconfig.service;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.StringUtil;
import com.valbetor.jraf.util.XmlUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class CorpInitConfigService implements ICorpInitConfigService {

	private static final String NS = "com.valbetor.funcpub.mybatis.public.corpinit.";

	private CommonDao commonDao;

	public CorpInitConfigService(CommonDao commonDao) {
		this.commonDao = commonDao;
	}

	/** 删除初始化功能及其日志 */
	public void delInitConfig(List<String> functionIds) throws BimisException {
		for (String id : functionIds) {
			Long functionId = toLong(id);
			commonDao.updateByNamedSql(NS + "delInitConfigLog", functionId);
			commonDao.updateByNamedSql(NS + "delInitConfig", functionId);
		}
	}

	/** 按functionTitle、systemCode模糊分页查询初始化功能 */
	public Element queryInitConfigListPage(Map<String, Object> params, Element pageInfo) throws BimisException {
		List list = commonDao.queryByNamedSqlForListWithPage(NS + "queryInitConfigList", pageInfo, params);
		return XmlUtil.createDataObjectElementWithPage(list, commonDao.getRecordCount(), commonDao.getPageSize(),
				commonDao.getPageNo());
	}

	/** 查询初始化功能详情，无记录时返回空Data */
	public Element getCorpInitConfig(Long functionId) {
		return XmlUtil.createDataObjectElement(commonDao.getSqlSession().selectList(NS + "getInitConfig", functionId));
	}

	/** 新增(无functionId时)或修改初始化功能 */
	public void saveOrUpdateInitConfig(Map params) throws BimisException {
		Map<String, Object> param = new HashMap<String, Object>();
		for (String key : new String[] { "functionTitle", "systemCode", "actorClass", "actorMethod", "remark" }) {
			String value = (String) params.get(key);
			param.put(key, value == null ? null : value.trim());
		}
		String sortno = (String) params.get("sortno");
		param.put("sortno", StringUtil.isNullOrEmpty(sortno) ? Long.valueOf(0) : toLong(sortno));
		String functionId = (String) params.get("functionId");
		if (StringUtil.isNullOrEmpty(functionId)) {
			commonDao.insertByNamedSql(NS + "insertInitConfig", param);
		} else {
			param.put("functionId", toLong(functionId));
			commonDao.updateByNamedSql(NS + "updateInitConfig", param);
		}
	}

	private static Long toLong(String s) throws BimisException {
		try {
			return Long.valueOf(s.trim());
		} catch (NumberFormatException e) {
			throw new BimisException("-1", "不是数字: " + s);
		}
	}
}
