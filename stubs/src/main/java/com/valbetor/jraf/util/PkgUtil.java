/* Stand-in for the JRAF framework: the XML package of an actor call,
 * <Pkg><Head>Actor, Method, PageNo, PageSize, ErrorNo, HintMsg</Head><ReqData/><RspData/></Pkg>.
 */
package com.valbetor.jraf.util;

import com.valbetor.jraf.security.UserAuthenticator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;

public class PkgUtil {

	private Document pkg;
	private String ip = "";
	private String userCD;
	private String rspFilePath;
	private String rspFileName;

	/** 空报文 */
	public PkgUtil() {
		this(new Document(new Element("Pkg")), null);
	}

	/** 调用报文, 从请求取客户端地址和用户 */
	public PkgUtil(Document pkg, HttpServletRequest request) {
		this.pkg = pkg;
		child(pkg.getRootElement(), "Head");
		child(pkg.getRootElement(), "ReqData");
		child(pkg.getRootElement(), "RspData");
		if (request != null) {
			ip = request.getRemoteAddr();
			HttpSession session = request.getSession(false);
			Object user = session == null ? null : session.getAttribute("usercode");
			userCD = user == null ? null : user.toString();
		}
	}

	private static Element child(Element parent, String name) {
		Element e = parent.getChild(name);
		if (e == null) {
			e = new Element(name);
			parent.addContent(e);
		}
		return e;
	}

	public Document getPkg() {
		return pkg;
	}

	public Element getHead() {
		return child(pkg.getRootElement(), "Head");
	}

	public Element getReqData() {
		return child(pkg.getRootElement(), "ReqData");
	}

	private Element getRspData() {
		return child(pkg.getRootElement(), "RspData");
	}

	/** 请求数据子元素的文本(空为""), 没有返回null */
	public String getReqDataStr(String name) {
		return getReqData().getChildText(name);
	}

	public Long getReqDataLong(String name) {
		String s = getReqDataStr(name);
		return s == null || s.trim().length() == 0 ? null : Long.valueOf(s.trim());
	}

	public Integer getReqDataInteger(String name) {
		String s = getReqDataStr(name);
		return s == null || s.trim().length() == 0 ? null : Integer.valueOf(s.trim());
	}

	/** 请求数据中同名子元素的全部文本 */
	public List<String> getReqDataTexts(String name) {
		List<String> texts = new ArrayList<String>();
		for (Object o : getReqData().getChildren(name)) {
			texts.add(((Element) o).getText());
		}
		return texts;
	}

	/** 请求数据子元素的名称和文本组成的HashMap */
	public Map getReqDataMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		for (Object o : getReqData().getChildren()) {
			Element e = (Element) o;
			map.put(e.getName(), e.getText());
		}
		return map;
	}

	/** 从报文头取<PageInfo>(默认第1页, 每页10条) */
	public Element getReqPageInfo() {
		Element info = new Element("PageInfo");
		info.addContent(new Element("PageNo").setText(String.valueOf(number(getHead().getChildTextTrim("PageNo"), 1))));
		info.addContent(new Element("PageSize").setText(String.valueOf(number(getHead().getChildTextTrim("PageSize"), 10))));
		return info;
	}

	static int number(String s, int dflt) {
		try {
			int n = Integer.parseInt(s);
			return n > 0 ? n : dflt;
		} catch (Exception e) {
			return dflt;
		}
	}

	public void setReqPageNo(int pageNo) {
		child(getHead(), "PageNo").setText(String.valueOf(pageNo));
	}

	public String getIP() {
		return ip;
	}

	/** 当前HTTP会话的登录用户编码, 没有则取最后登录的 */
	public String getUserCD() {
		if (userCD != null) {
			return userCD;
		}
		UserAuthenticator ua = UserAuthenticator.currentAuthenticator();
		return ua == null ? null : ua.getUserCode();
	}

	public void addRspData(String name, String value) {
		getRspData().addContent(new Element(name).setText(value));
	}

	public void addRspData(Element e) {
		getRspData().addContent((Content) e.detach());
	}

	/** 添加节点, 如removeContent()返回的列表 */
	public void addRspData(List contents) {
		for (Object o : new ArrayList(contents)) {
			getRspData().addContent(((Content) o).detach());
		}
	}

	/** 以此文件(附件名为name)代替报文作为响应 */
	public void addRspFilePathName(String path, String name) {
		rspFilePath = path;
		rspFileName = name;
	}

	public String getRspFilePath() {
		return rspFilePath;
	}

	public String getRspFileName() {
		return rspFileName;
	}
}
