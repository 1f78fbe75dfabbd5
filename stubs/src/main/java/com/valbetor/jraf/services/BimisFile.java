/* Stand-in for the JRAF framework: the file store — the folder config.xml names in <temppath>
 * (relative to the web root when relative); each stored file is named by its numeric id.
 */
package com.valbetor.jraf.services;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.conf.BimisConf;
import com.valbetor.jraf.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BimisFile {

	private static long lastId;

	private File file;

	private BimisFile(File file) {
		this.file = file;
	}

	/** 文件存储目录 */
	static File getStore() {
		String temp = BimisConf.getTempPath();
		if (temp == null || temp.trim().length() == 0) {
			temp = "upload";
		}
		File dir = new File(temp.trim());
		if (!dir.isAbsolute()) {
			dir = new File(FileUtil.getContextRealPath(), temp.trim());
		}
		return dir;
	}

	/** 保存到文件存储目录, 返回新文件id */
	public static long store(InputStream in) throws IOException {
		File dir = getStore();
		dir.mkdirs();
		long id;
		File f;
		synchronized (BimisFile.class) {
			do {
				id = Math.max(lastId + 1, System.currentTimeMillis());
				lastId = id;
				f = new File(dir, String.valueOf(id));
			} while (!f.createNewFile());
		}
		OutputStream out = new FileOutputStream(f);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			out.close();
		}
		return id;
	}

	/** 取指定id的文件 */
	public static BimisFile getInfo(JrafSession session, long id) throws BimisException {
		File f = new File(getStore(), String.valueOf(id));
		if (!f.isFile()) {
			throw new BimisException("-1", "文件不存在: " + id);
		}
		return new BimisFile(f);
	}

	public long getSize() {
		return file.length();
	}

	public InputStream getFileDataAsStream() throws IOException {
		return new FileInputStream(file);
	}

	/** 小写扩展名(不含点), 没有返回"" */
	public static String getFileExt(String path) {
		if (path == null) {
			return "";
		}
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
	}
}
