/*
 * Parses an XML file with dom4j once in init; parserPdm then turns every node matching an XPath
 * into an object through a HandlerInvoke callback, collecting the results in order.
 */
package com.valbetor.governor.util;

import com.valbetor.governor.upgrade.bean.HandlerInvoke;
import com.valbetor.jraf.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * PDM文件解析工具类
 * 
 * @param <T>
 */
public class PdmParser<T> {
	private Log log = new Log(PdmParser.class);
	private Document dc = null;
	public boolean init;

	/**
	 * 初始化PDM文件
	 * 
	 * @param filePath
	 *            pdm文件路径
	 */
	public void init(String filePath) {
		File pdmFile = new File(filePath);
		SAXReader sr = new SAXReader();
		try {
			dc = sr.read(pdmFile);
		} catch (DocumentException e) {
			log.logError(e.getMessage());
		}
		// init is set even when parsing fails; dc then stays null and parserPdm returns null.
		init = true;

	}

	/**
	 * 解析PDM文件
	 * 
	 * @param XPath
	 *            xpath路径
	 * @param hi
	 *            一个实现HandlerInvoke接口的方法的实现类
	 * @return 返回相应的对象的集合
	 */
	public List<T> parserPdm(String XPath, HandlerInvoke<T> hi) {
		Iterator<Element> nodesData = null;
		List<T> list = null;
		if (dc != null) {
			nodesData = dc.selectNodes(XPath).iterator();
			list = new ArrayList<T>();
			while (nodesData.hasNext()) {
				// The iterator itself is passed, so invoke must call next() to take its node; the
				// loop ends only when all matches are consumed.
				T item = hi.invoke(nodesData);
				list.add(item);
			}
		}
		return list;
	}

}
