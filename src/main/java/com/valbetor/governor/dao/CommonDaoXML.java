/*
 * Fetches a typed list from an XML file by handing an XPath and a handler to a shared parser,
 * initializing that parser with the stored path on first use.
 */
package com.valbetor.governor.dao;

import com.valbetor.governor.upgrade.bean.HandlerInvoke;
import com.valbetor.governor.util.PdmParser;

import java.util.List;
import java.util.Map;

public class CommonDaoXML<T> {
	// XML文件路径
	private String xmlFilePath;

	// 解析器
	public PdmParser<T> pp = new PdmParser<T>();

	public CommonDaoXML(String xmlFilePath) {
		this.xmlFilePath = xmlFilePath;
	}

	public CommonDaoXML() {
	}

	public List<T> queryList(Map param, String xpath_basic, HandlerInvoke<T> hi) {
		if (!pp.init) { // 若pdmparster初始化为为false
			pp.init(xmlFilePath);
		}
		List<T> data = pp.parserPdm(xpath_basic, hi);

		// An empty result becomes null, so callers must test for null rather than size.
		if (data == null || data.size() == 0) {
			return null;
		}
		return data;
	}

	public void setXmlFilePath(String xmlFilePath) {
		this.xmlFilePath = xmlFilePath;
	}

}
