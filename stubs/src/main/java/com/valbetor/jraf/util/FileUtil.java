/* Stand-in for the JRAF framework: the web application's folders (root, WEB-INF/valbetor home). */
package com.valbetor.jraf.util;

import java.io.File;

public class FileUtil {

	private static volatile String contextRealPath;

	/** 设置web应用根目录, 由启动监听器(及测试)调用 */
	public static void setContextRealPath(String path) {
		String p = new File(path).getAbsolutePath();
		while (p.length() > 1 && (p.endsWith("/") || p.endsWith(File.separator))) {
			p = p.substring(0, p.length() - 1);
		}
		contextRealPath = p;
	}

	/** web根目录, 末尾不带分隔符 */
	public static String getContextRealPath() {
		if (contextRealPath == null && System.getProperty("jraf.webroot") != null) {
			setContextRealPath(System.getProperty("jraf.webroot"));
		}
		return contextRealPath;
	}

	/** web根目录, 末尾带分隔符 */
	public static String getWebPath() {
		return getContextRealPath() + File.separator;
	}

	/** web根目录下的WEB-INF/valbetor/, 末尾带分隔符 */
	public static String getHomePath() {
		return getWebPath() + "WEB-INF" + File.separator + "valbetor" + File.separator;
	}

	/** 创建目录及上级目录, clear为true时先清空已有目录 */
	public static boolean createDir(String path, boolean clear) {
		File dir = new File(path);
		if (clear && dir.exists()) {
			delete(dir);
		}
		return dir.mkdirs() || dir.isDirectory();
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}
}
