/*
 * Maps view nodes matched by the view XPath to View beans, serving as the handler passed to the
 * generic XML query.
 */
package com.valbetor.governor.dao;

import com.valbetor.governor.bean.View;
import com.valbetor.governor.upgrade.bean.HandlerInvoke;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

public class ViewDao implements HandlerInvoke<View> {

	public static final String PDM_XPATH_VIEW = "//c:Views//o:View";

	CommonDaoXML<View> commonXml = new CommonDaoXML<View>();

	public List<View> queryListNoPage(Map param, String xmlFilePath) {
		commonXml.setXmlFilePath(xmlFilePath);
		return commonXml.queryList(param, PDM_XPATH_VIEW, this);
	}

	@Override
	public View invoke(Iterator<Element> nodesData) {

		View view = new View();

		Element viewEle = nodesData.next();
		// The view's name comes from its Code element, not Name, and its SQL comes from
		// TaggedSQLQuery.
		view.setName(viewEle.elementTextTrim("Code"));
		view.setDmlSql(viewEle.elementTextTrim("TaggedSQLQuery"));

		return view;
	}

}
