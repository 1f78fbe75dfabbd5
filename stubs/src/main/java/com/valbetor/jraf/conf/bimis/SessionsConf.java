/* Stand-in for the JRAF framework: the sessions config.xml declares under config/applications. */
package com.valbetor.jraf.conf.bimis;

import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.JDomUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

public class SessionsConf {

	private Map<String, SessionConf> confs = new HashMap<String, SessionConf>();

	/** 每次读取config.xml, 重载时取到最新内容 */
	public static SessionsConf getInstance() {
		SessionsConf sc = new SessionsConf();
		Document doc = JDomUtil.getDocument(new File(FileUtil.getHomePath() + "config.xml"));
		Element apps = doc == null ? null : doc.getRootElement().getChild("applications");
		if (apps != null) {
			for (Object o : apps.getChildren("session")) {
				Element e = (Element) o;
				sc.confs.put(e.getAttributeValue("name"), new SessionConf(e.getAttributeValue("myBatisConfigResource")));
			}
		}
		return sc;
	}

	/** 取指定名称的session, 没有返回null */
	public SessionConf getConf(String name) {
		return confs.get(name);
	}
}
