/*
 * Builds the queries behind the SQL-monitor actor. The two read methods assemble HQL over
 * SqlMonitorBean, starting with "where 1=1" so that each optional filter can simply be appended
 * with "and". Parameter names and values are kept in two parallel lists whose order must match.
 * The write methods pass userCode, plus a data string for deletion, in a map to MyBatis statements
 * named under the MYBATISID prefix. Every method runs on the CommonDao supplied by the caller, so
 * opening and committing transactions is left to the caller.
 */
package com.valbetor.governor.sqlmonitor.dao;

import com.valbetor.governor.bean.SqlMonitorBean;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.PkgUtil;
import com.valbetor.jraf.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;

public class SqlMonitorDao {

	/**
	 * Joined with a statement id, so "OpenConfig" becomes
	 * "com.valbetor.governor.mybatis.OpenConfig".
	 */
	private static final String MYBATISID = "com.valbetor.governor.mybatis.";

	//不分页查询SQL日志	
	public Element getSqlLogAll(String sqlInclude, String userCode, CommonDao commonDao) throws BimisException {
		StringBuffer hql = new StringBuffer("from SqlMonitorBean s "
				+ "where 1=1 ");
		List<String> paramName = new ArrayList<String>();
		List<String> paramValue = new ArrayList<String>();
		if (!StringUtil.isNullOrEmpty(sqlInclude)) {
			hql.append(" and s.sqlInfo like :sqlInclude");
			paramName.add("sqlInclude");
			// Wrapping the value in % gives a substring match, so "select" matches any sqlInfo
			// containing it. The text is bound as a parameter rather than spliced into the HQL.
			paramValue.add("%" + sqlInclude + "%");
		}
		if (!StringUtil.isNullOrEmpty(userCode)) {
			hql.append(" and s.userCode = :userCode");
			paramName.add("userCode");
			paramValue.add(userCode);
		}

		// The matching beans are turned into one data element. An empty result still produces an
		// element.
		List<SqlMonitorBean> lists = commonDao.queryByHqlForList(hql.toString(), paramName.toArray(), paramValue.toArray(), false);
		return commonDao.createDataObjectElement(lists);
	}
	
	//分页查询SQL日志
	public Element getSqlLog(String sqlInclude, String userCode, String pageNo, CommonDao commonDao, PkgUtil req) throws BimisException, JDOMException {

		StringBuffer hql = new StringBuffer();
		hql.append("from SqlMonitorBean s "
				+ "where 1=1");
		List<String> paramName = new ArrayList<String>();
		List<String> paramValue = new ArrayList<String>();
		if (!StringUtil.isNullOrEmpty(pageNo)) {
			// Integer.parseInt throws NumberFormatException for non-numeric input such as "2a".
			// The actor catches only BimisException and JDOMException, so that exception leaves
			// getSqlLog.
			req.setReqPageNo(Integer.parseInt(pageNo));
		}
		if (!StringUtil.isNullOrEmpty(sqlInclude)) {
			// This query names the parameter sqlInfo where getSqlLogAll uses sqlInclude; a name
			// only has to match within its own query.
			hql.append(" and s.sqlInfo like :sqlInfo ");
			paramName.add("sqlInfo");
			paramValue.add("%" + sqlInclude + "%");
		}
		if (!StringUtil.isNullOrEmpty(userCode)) {
			hql.append(" and s.userCode = :userCode ");
			paramName.add("userCode");
			paramValue.add(userCode);
		}
		// The page info is read after setReqPageNo, so it carries the requested page. When pageNo
		// is empty, whatever page number req already holds is used.
		return commonDao.queryByHqlWithPage(hql.toString(),
				paramName.toArray(), paramValue.toArray(), req.getReqPageInfo());
	}
	
	//开启该权限
	public void updateUserInfoOpen(String userCode, CommonDao commonDao) throws BimisException {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("userCode", userCode);
		commonDao.updateByNamedSql(MYBATISID + "OpenConfig", paramMap);
		
	}
	
	//关闭该权限
	public void updateUserInfoClose(String userCode, CommonDao commonDao) throws BimisException {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("userCode", userCode);
		commonDao.updateByNamedSql(MYBATISID + "CloseConfig", paramMap);
	}
	
	//删除SQL日志
	public void deleteSqlMonitor(String userCode, String data, CommonDao commonDao) throws BimisException{
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// Both keys are always put, even when userCode is null or data is "" as the actor may pass
		// them.
		paramMap.put("data", data);
		paramMap.put("userCode", userCode);
		commonDao.updateByNamedSql(MYBATISID + "deleteSqlMonitor", paramMap);
	}
}
