/*
 * Loads a properties file at a file system path into a new Properties object, closing the stream
 * even when loading fails; IO errors reach the caller.
 */
package com.valbetor.governor.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取文档内容
 * 使用Properties
 */
public class PropertiesUtil {

	/**
	 * 
	 * @param path 文件所在路径
	 * @return
	 * @throws IOException
	 */
	public static Properties getPropertiesbyFileName(String path) throws IOException {
		InputStream in = null;
		Properties pro = new Properties();
		try {
			in = new FileInputStream(path);
			pro.load(in);
		} finally {
			if(null != in) {
				in.close();
			}
		}
		return pro;
	}

}
