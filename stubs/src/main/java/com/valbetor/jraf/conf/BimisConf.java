/* Stand-in for the JRAF framework: the platform settings of WEB-INF/valbetor/config.xml. */
package com.valbetor.jraf.conf;

import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.JDomUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class BimisConf {

	private static Document config;

	/** 重新读取config.xml */
	public static synchronized void refresh() {
		config = JDomUtil.getDocument(new File(FileUtil.getHomePath() + "config.xml"));
	}

	static synchronized Document getConfig() {
		if (config == null) {
			refresh();
		}
		return config;
	}

	/** config/initializers/initializer元素, 属性为class和desc */
	@SuppressWarnings("unchecked")
	public static List<Element> getInitializers() {
		List<Element> list = new ArrayList<Element>();
		Element root = getConfig() == null ? null : getConfig().getRootElement();
		Element initializers = root == null ? null : root.getChild("initializers");
		if (initializers != null) {
			list.addAll(initializers.getChildren("initializer"));
		}
		return list;
	}

	/** 数据源类型 config/bimisconfig/DataSourceProvider/@type */
	public static String getDataSourceProviderType() {
		return value("/config/bimisconfig/DataSourceProvider/@type");
	}

	/** 文件存储目录 config/temppath */
	public static String getTempPath() {
		return value("/config/temppath");
	}

	private static String value(String xpath) {
		try {
			return getConfig() == null ? null : new JDomUtil(getConfig()).getSingleNodeString(xpath);
		} catch (Exception e) {
			return null;
		}
	}
}
