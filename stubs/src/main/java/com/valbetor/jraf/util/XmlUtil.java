/* Stand-in for the JRAF framework: maps, beans and lists as <Data><Record>...</Record></Data> elements. */
package com.valbetor.jraf.util;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.XmlAble;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.Verifier;

public class XmlUtil {

	/** 对象的每个可读属性生成<Record>的一个子元素 */
	public static Element toXmlList(Object bean) {
		return toXmlList(bean, null);
	}

	/** 对象属性生成<Record>, map中的值覆盖对象属性 */
	public static Element toXmlList(Object bean, Map values) {
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		try {
			BeanInfo info = Introspector.getBeanInfo(bean.getClass(), Object.class);
			for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
				if (pd.getReadMethod() != null) {
					fields.put(pd.getName(), pd.getReadMethod().invoke(bean));
				}
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("读取对象属性出错: " + bean.getClass().getName(), e);
		}
		if (values != null) {
			fields.putAll(values);
		}
		return record(fields);
	}

	/** 每项(map、XmlAble或普通对象)生成一个<Record>放入<Data> */
	public static Element createDataObjectElement(List list) {
		Element data = new Element("Data");
		if (list != null) {
			for (Object o : list) {
				data.addContent(toRecord(o));
			}
		}
		return data;
	}

	/** map的内容生成一个<Record>放入<Data> */
	public static Element createDataObjectElement(Map map) {
		Element data = new Element("Data");
		if (map != null) {
			data.addContent(record(map));
		}
		return data;
	}

	/** 分页记录和<PageInfo>放入<Data> */
	public static Element createDataObjectElementWithPage(List list, int recordCount, int pageSize, int pageNo) {
		Element data = createDataObjectElement(list);
		int pageCount = pageSize > 0 ? (recordCount + pageSize - 1) / pageSize : 1;
		Element page = new Element("PageInfo");
		page.addContent(new Element("RecordCount").setText(String.valueOf(recordCount)));
		page.addContent(new Element("PageSize").setText(String.valueOf(pageSize)));
		page.addContent(new Element("PageNo").setText(String.valueOf(pageNo)));
		page.addContent(new Element("PageCount").setText(String.valueOf(pageCount)));
		data.addContent(page);
		return data;
	}

	static Element toRecord(Object o) {
		if (o instanceof Map) {
			return record((Map) o);
		}
		if (o instanceof XmlAble) {
			try {
				return ((XmlAble) o).toXmlList();
			} catch (BimisException e) {
				throw new IllegalArgumentException(e.getMessage(), e);
			}
		}
		return toXmlList(o);
	}

	static Element record(Map map) {
		Element record = new Element("Record");
		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			String name = String.valueOf(entry.getKey());
			if (Verifier.checkElementName(name) != null) {
				name = name.replaceAll("[^A-Za-z0-9_.-]", "_");
				if (Verifier.checkElementName(name) != null) {
					name = "_" + name;
				}
			}
			record.addContent(new Element(name).setText(text(entry.getValue())));
		}
		return record;
	}

	static String text(Object value) {
		if (value == null) {
			return "";
		}
		if (value instanceof Date) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
		}
		if (value instanceof byte[]) {
			return Base64.getEncoder().encodeToString((byte[]) value);
		}
		return Verifier.checkCharacterData(value.toString()) == null ? value.toString()
				: value.toString().replaceAll("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F]", "");
	}
}
