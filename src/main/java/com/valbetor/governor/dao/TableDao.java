/*
 * Turns table nodes matched by the table XPath into Table beans with their columns, acting as the
 * handler passed to the generic XML query. Column data comes from child elements. The primary-key
 * flag comes from matching each column's Id against the references listed under the table's chosen
 * key.
 */
package com.valbetor.governor.dao;

import com.valbetor.governor.bean.Column;
import com.valbetor.governor.bean.Table;
import com.valbetor.governor.upgrade.bean.HandlerInvoke;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

public class TableDao implements HandlerInvoke<Table> {

	public static final String PDM_XPATH_TABLE = "//c:Tables//o:Table";

	CommonDaoXML<Table> commonXml = new CommonDaoXML<Table>();

	public List<Table> queryListNoPage(Map param, String xmlFilePath) {
		commonXml.setXmlFilePath(xmlFilePath);
		return commonXml.queryList(param, PDM_XPATH_TABLE, this);
	}

	@Override
	public Table invoke(Iterator<Element> nodesData) {

		Table table = new Table();

		// Each call consumes one element from the iterator the parser supplies.
		Element tableEle = nodesData.next();
		table.setTableName(tableEle.elementTextTrim("Name"));
		table.setTableCode(tableEle.elementTextTrim("Code"));
		table.setComment(tableEle.elementTextTrim("Comment"));
		table.setCols(getCols(tableEle));
		return table;
	}

	public List<Column> getCols(Element tableEle) {
		// PDM中每一个表格的所有Column结点列表
		Iterator<Element> colNodes = tableEle.element("Columns").elements("Column").iterator();

		// 获取主键列的id列表
		List<String> keyIdsList = getKeyIds(tableEle);

		List<Column> colList = new ArrayList<Column>();

		while (colNodes.hasNext()) {

			Column col = new Column();
			Element colEle = colNodes.next();
			col.setName(colEle.elementTextTrim("Name"));
			col.setCode(colEle.elementTextTrim("Code"));
			col.setComment(colEle.elementTextTrim("Comment"));
			col.setDefaultValue(colEle.elementTextTrim("DefaultValue"));
			// 列类型，长度通常存在两个子节点：DataType和Length，有些可以Length就在DataType中，
			// 如：VARCHAR(256)或VARCHAR(200, 0)，需要把长度从类型中分隔出来，添加到Column属性中。
			String dataType = colEle.elementTextTrim("DataType");
			String length = colEle.elementTextTrim("Length");
			String mandatory = colEle.elementTextTrim("Mandatory");

			int index = 0;
			// Requiring index > 0 splits only when text precedes the parenthesis. For VARCHAR(200,
			// 0), index is 7, the length becomes "(200, 0)" with its parentheses kept, and the
			// type becomes VARCHAR; the Length element is then ignored.
			if (null != dataType && (index = dataType.indexOf("(")) > 0) {
				length = dataType.substring(index, dataType.indexOf(")") + 1);
				dataType = dataType.substring(0, index);
			}

			col.setType(dataType);
			col.setLength(length);
			// Only the value "1" marks a column not null; otherwise the setter is not called.
			if ("1".equals(mandatory)) {
				col.setNotNull(true);
			}

			// When the table has no Keys element the id list is empty, so every column gets false.
			col.setPkFlag(keyIdsList.contains(colEle.attributeValue("Id").trim()));

			colList.add(col);
		}

		return colList;

	}

	public List<String> getKeyIds(Element tableEle) {
		List<String> ids = new ArrayList<String>();
		Element elKeys = tableEle.element("Keys");
		if (elKeys != null) {
			// 有PrimaryKey引用时取其所指的Key，否则取第一个
			Element elKey = elKeys.element("Key");
			Element elPk = tableEle.element("PrimaryKey");
			for (Iterator<Element> it = elKeys.elements("Key").iterator(); elPk != null && it.hasNext();) {
				Element key = it.next();
				if (key.attributeValue("Id").equals(elPk.element("Key").attributeValue("Ref"))) {
					elKey = key;
				}
			}
			Iterator<Element> keyNodes = elKey.element("Key.Columns").elements("Column").iterator();
			while (keyNodes.hasNext()) {
				Element keyEle = keyNodes.next();
				ids.add(keyEle.attributeValue("Ref"));
			}
		}
		return ids;
	}

}
