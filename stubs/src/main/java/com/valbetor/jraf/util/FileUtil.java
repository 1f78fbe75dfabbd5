/* Stand-in for the JRAF framework: the web application's folders (root, WEB-INF/valbetor home). */
package com.valbetor.jraf.util;

import java.io.File;

public class FileUtil {

	private static volatile String contextRealPath;

	/** Set by the start listener (and by tests): the web application's root folder. */
	public static void setContextRealPath(String path) {
		String p = new File(path).getAbsolutePath();
		while (p.length() > 1 && (p.endsWith("/") || p.endsWith(File.separator))) {
			p = p.substring(0, p.length() - 1);
		}
		contextRealPath = p;
	}

	/** The web root, without a trailing separator. */
	public static String getContextRealPath() {
		if (contextRealPath == null && System.getProperty("jraf.webroot") != null) {
			setContextRealPath(System.getProperty("jraf.webroot"));
		}
		return contextRealPath;
	}

	/** The web root with a trailing separator. */
	public static String getWebPath() {
		return getContextRealPath() + File.separator;
	}

	/** WEB-INF/valbetor/ under the web root, with a trailing separator. */
	public static String getHomePath() {
		return getWebPath() + "WEB-INF" + File.separator + "valbetor" + File.separator;
	}

	/** Creates the folder and its parents; with clear, an existing folder is emptied first. */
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
