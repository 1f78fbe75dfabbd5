/* Stand-in for the JRAF framework: the licence check. It reads the licence file the governor stores
 * (WEB-INF/valbetor/suncrs_license.xml), but the verification needs the maker's licence server, which the
 * stand-in does not have: verifyAction refuses every system, whatever the file, key, date or setting.
 */
package com.valbetor.jraf.framework;

import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.JDomUtil;
import com.valbetor.jraf.util.Log;

import java.io.File;

import org.jdom.Document;
import org.jdom.Element;

public class FrameWorkConfiguration {

	private static Log log = new Log(FrameWorkConfiguration.class);

	private static volatile Document license;

	/** 加载许可证文件(没有或不是XML时为null) */
	public void onInit(Element stepConf) {
		license = JDomUtil.getDocument(new File(FileUtil.getHomePath() + "suncrs_license.xml"));
	}

	/** 总是返回false: 无法连接许可证服务器 */
	public static boolean verifyAction(String sysName) {
		log.logError("许可证校验失败(" + sysName + "): " + (license == null ? "没有许可证文件" : "无法连接许可证服务器"));
		return false;
	}
}
