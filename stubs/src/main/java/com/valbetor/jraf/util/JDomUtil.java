/* Stand-in for the JRAF framework: reading XML files with JDOM and reaching their nodes by XPath (jaxen). */
package com.valbetor.jraf.util;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class JDomUtil {

	private static Log log = new Log(JDomUtil.class);

	private Document doc;

	public JDomUtil(Document doc) {
		this.doc = doc;
	}

	/** 解析XML文件, 不存在或读取失败返回null */
	public static Document getDocument(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		try {
			return builder().build(file);
		} catch (Exception e) {
			log.logError("读取XML文件出错: " + file, e);
			return null;
		}
	}

	public static Document getDocumentByFile(String path) throws JDOMException, IOException {
		return builder().build(new File(path));
	}

	/** 不校验、不加载外部DTD的解析器 */
	static SAXBuilder builder() {
		SAXBuilder builder = new SAXBuilder(false);
		builder.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return builder;
	}

	/** 取路径指向的元素文本或属性值, 没有返回null */
	public String getSingleNodeString(String xpath) throws JDOMException {
		Object node = XPath.selectSingleNode(doc, xpath);
		if (node instanceof Element) {
			return ((Element) node).getText();
		}
		if (node instanceof Attribute) {
			return ((Attribute) node).getValue();
		}
		if (node instanceof Content) {
			return ((Content) node).getValue();
		}
		return node == null ? null : node.toString();
	}

	public List getNodes(String xpath) throws JDOMException {
		return XPath.selectNodes(doc, xpath);
	}

	/** 设置路径指向元素的文本(没有则忽略) */
	public void setText(String xpath, String text) throws JDOMException {
		Element e = (Element) XPath.selectSingleNode(doc, xpath);
		if (e != null) {
			e.setText(text);
		}
	}

	/** 设置路径指向元素的属性(没有则忽略) */
	public void setAttr(String xpath, String name, String value) throws JDOMException {
		Element e = (Element) XPath.selectSingleNode(doc, xpath);
		if (e != null) {
			e.setAttribute(name, value);
		}
	}

	public static String toXML(Document doc, String encoding, boolean pretty) {
		Format format = pretty ? Format.getPrettyFormat() : Format.getRawFormat();
		format.setEncoding(encoding);
		return new XMLOutputter(format).outputString(doc);
	}
}
