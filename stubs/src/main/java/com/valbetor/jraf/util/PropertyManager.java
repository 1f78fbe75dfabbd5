/* Stand-in for the JRAF framework: writes single settings into a .properties file. */
package com.valbetor.jraf.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class PropertyManager {

	private String path;

	private PropertyManager(String path) {
		this.path = path;
	}

	public static PropertyManager getInstance(String path) {
		return new PropertyManager(path);
	}

	/** 读取文件, 设置属性后写回 */
	public synchronized void setProperty(String key, String value) throws IOException {
		Properties p = new Properties();
		File f = new File(path);
		if (f.exists()) {
			InputStream in = new FileInputStream(f);
			try {
				p.load(in);
			} finally {
				in.close();
			}
		}
		p.setProperty(key, value);
		OutputStream out = new FileOutputStream(f);
		try {
			p.store(out, null);
		} finally {
			out.close();
		}
	}
}
