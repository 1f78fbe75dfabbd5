/*
 * Loads a database-type configuration file into static state: a map from upper-cased type keys to
 * class names, two retain flags and the document root. getInstanceByDBName loads the file on
 * demand and instantiates the mapped class by reflection. getColumnTypeRelMap reads the
 * column-type mappings for one type from the stored root, so init must have run first.
 */
package com.valbetor.governor.data;

import com.valbetor.governor.data.dataInterface.InitializedData;
import com.valbetor.jraf.util.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 数据库操作类的创建工厂 使用需配置dbTypeClass.xml中的配置项
 */
public class DBFactory {
	private static final String DBTYPE_CLASS_CONFIG = "/WEB-INF/config/dbtype/dbTypeClass.xml";

	// dbTypeClass是否已经加载的标志位
	public static boolean isInit = false;
	// DB类名称MAP 存放着相关DB名称和DB类的全名称
	public static Map<String, String> dbClassMap;
	// 是否保留原始表
	public static boolean saveOriginalTable;
	// 是否保留原始数据
	public static boolean saveOriginalData;
	// 根节点
	public static Element root;

	/**
	 * 读取dbTypeClass.xml配置，初始化DB类名称MAP及保留原始表、原始数据的标志
	 * 
	 * @throws DocumentException
	 */
	@SuppressWarnings("unchecked")
	public static void init() throws DocumentException {
		String filePath = FileUtil.getContextRealPath() + File.separator + DBTYPE_CLASS_CONFIG;

		SAXReader reader = new SAXReader();
		Document document;
		try {
			document = reader.read(new File(filePath));
			root = document.getRootElement();
			List<Element> element = root.selectNodes("//dbase");
			dbClassMap = new HashMap<String, String>();
			for (Element dbItem : element) {
				// Keys are stored upper-cased, but getInstanceByDBName looks up its argument
				// unchanged, so it must be passed in upper case.
				dbClassMap.put(dbItem.attributeValue("key").toUpperCase(), dbItem.attributeValue("class"));
			}
			// 是否保留原始表
			List<Element> retainTableEl = root.selectNodes("//data//originalTable");
			// Only the first originalTable element is read, and a later init can set the flag to
			// true but never resets it to false.
			String retainTable = retainTableEl.get(0).attributeValue("retain");
			if ("true".equalsIgnoreCase(retainTable)) {
				saveOriginalTable = true;
			}
			// 是否保存原始数据
			List<Element> retainDataEl = root.selectNodes("//data//originalData");
			String retainData = retainDataEl.get(0).attributeValue("retain");
			if ("true".equalsIgnoreCase(retainData)) {
				saveOriginalData = true;
			}
			// Set last, so a failed read leaves it false and the next lookup tries to load again.
			isInit = true;
		} catch (DocumentException e) {
			throw e;
		}
	}

	/**
	 * 获得操作创建表和修改字段的类
	 */
	public static InitializedData getInstanceByDBName(String DBType) throws ClassNotFoundException,
			InstantiationException, IllegalAccessException, DocumentException {
		if (!isInit) {
			init();
		}
		String className = dbClassMap.get(DBType);
		Class<?> dbClass = Class.forName(className);
		return (InitializedData) dbClass.newInstance();
	}

	@SuppressWarnings("unchecked")
	public static Map<String, String> getColumnTypeRelMap(String DBType) {
		Map<String, String> columnTypeRelMap = new HashMap<String, String>();
		String dbKey = DBType.toUpperCase();
		// 按key属性逐个比较，避免将参数拼接进XPath表达式
		List<Element> dbaseList = root.selectNodes("//dbase");
		for (Element dbase : dbaseList) {
			// The input is upper-cased but the key attribute is not, so "abc" matches key="ABC"
			// and not key="abc". Several matching dbase elements merge into one map, and repeated
			// column keys keep the last dbType.
			if (!dbKey.equals(dbase.attributeValue("key"))) {
				continue;
			}
			List<Element> columnElementList = dbase.selectNodes(".//column");
			for (Element element : columnElementList) {
				columnTypeRelMap.put(element.attributeValue("key").toUpperCase(), element.attributeValue("dbType"));
			}
		}
		return columnTypeRelMap;
	}
}
