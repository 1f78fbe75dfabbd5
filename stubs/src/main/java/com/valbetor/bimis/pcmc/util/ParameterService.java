/*
 * Stand-in for the bimis module's pcmc ParameterService: the options of the data dictionaries (table
 * pcmc_dict_data) and the cached system parameters (table pcmc_syspara), read on the thread's JRAF session.
 */
package com.valbetor.bimis.pcmc.util;

import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.services.JrafSessionFactory;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;

public class ParameterService {

	private static final String NS = "com.valbetor.funcpub.mybatis.public.syspara.";

	/** 系统参数缓存：参数编码 -> 参数值 */
	private static volatile Map<String, String> paras = new HashMap<String, String>();

	/** 按顺序取数据字典"subsys,dictname"的选项：值 -> 标签 */
	public static Map<String, String> getDictDataOptions(String dict) {
		String[] names = dict.split(",");
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("subsys", names[0].trim());
		param.put("dictname", names[1].trim());
		Map<String, String> options = new LinkedHashMap<String, String>();
		for (Map row : query("queryDictDataOptions", param)) {
			options.put(String.valueOf(row.get("optValue")), String.valueOf(row.get("optLabel")));
		}
		return options;
	}

	/** 刷新缓存，目前只支持"para"(系统参数) */
	public void refresh(String type) {
		if (!"para".equals(type)) {
			throw new IllegalArgumentException("未知缓存类型: " + type);
		}
		Map<String, String> fresh = new HashMap<String, String>();
		for (Map row : query("querySysparaAll", null)) {
			fresh.put((String) row.get("paraCode"), (String) row.get("paraValue"));
		}
		paras = fresh;
	}

	/** 在当前线程的会话上查询，此处打开的会话用后关闭 */
	private static List<Map> query(String id, Object param) {
		JrafSession current = JrafSession.getCurrentRootSession();
		JrafSession session = current != null ? current : JrafSessionFactory.getInstance().openSession();
		try {
			SqlSession sqlSession = session.getSqlsession();
			return sqlSession.selectList(NS + id, param);
		} finally {
			if (current == null) {
				session.close();
			}
		}
	}
}
