package com.valbetor.governor.util;

import com.valbetor.jraf.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

/**
 * 文件操作工具类: xml/properties 读写, 升级包解密、解压, 文件查找与复制.
 */
public class FileHelper {

	private static Log log = new Log(FileHelper.class);

	/** 升级包(.crs)的DES密钥 */
	private static final String DES_KEY = "VbGovUpg";

	/** 最近一次解压出的jar的类加载器 */
	public static ClassLoader classLoader = null;

	/**
	 * 按xpath修改xml文件: 以"/@name"结尾的路径设置属性, 否则设置元素文本.
	 * @param path xml文件路径.
	 * @param valueMaps xpath与值.
	 * @return 是否成功.
	 */
	public static boolean writerXML(String path, Map<String, String> valueMaps) {
		try {
			Document document = new SAXBuilder().build(new File(path));
			for (Map.Entry<String, String> entry : valueMaps.entrySet()) {
				String xpath = entry.getKey();
				int index = xpath.lastIndexOf("/@");
				String elementPath = index >= 0 ? xpath.substring(0, index) : xpath;
				Element element = (Element) XPath.selectSingleNode(document, elementPath);
				if (element == null) {
					log.logError("节点不存在: " + xpath);
					return false;
				}
				if (index >= 0) {
					element.setAttribute(xpath.substring(index + 2), entry.getValue());
				} else {
					element.setText(entry.getValue());
				}
			}
			Format format = Format.getRawFormat();
			format.setEncoding("UTF-8");
			OutputStream out = new FileOutputStream(path);
			try {
				new XMLOutputter(format).output(document, out);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			log.logError(e.getMessage());
			return false;
		}
	}

	/**
	 * 读取properties文件中的值.
	 * @return 值, 文件或键不存在时为null.
	 */
	public static String getPropertyValue(String path, String key) {
		Properties pro = new Properties();
		try {
			InputStream in = new BufferedInputStream(new FileInputStream(path));
			try {
				pro.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			log.logError(e.getMessage());
			return null;
		}
		return pro.getProperty(key);
	}

	/**
	 * 解密升级包(DES), 写出其中的zip文件.
	 * @param in 加密的升级包.
	 * @param outPath 解密后的zip文件路径.
	 */
	public static void decryptFile(InputStream in, String outPath) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(DES_KEY.getBytes("UTF-8"))));
		File outFile = new File(outPath);
		if (outFile.getParentFile() != null) {
			outFile.getParentFile().mkdirs();
		}
		InputStream cin = new CipherInputStream(in, cipher);
		try {
			Files.copy(cin, outFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			cin.close();
		}
	}

	/**
	 * 解压zip文件, 并以解压出的jar建立类加载器 classLoader.
	 * @param zipPath zip文件路径.
	 * @param destPath 解压目录, 为null时为zip文件旁去掉".zip"的同名目录.
	 * @return 解压目录.
	 */
	public static File unZipFile(String zipPath, String destPath) throws IOException {
		if (destPath == null) {
			destPath = zipPath.toLowerCase().endsWith(".zip") ? zipPath.substring(0, zipPath.length() - 4)
					: zipPath + "_unzip";
		}
		File destDir = new File(destPath);
		destDir.mkdirs();
		List<URL> jars = new ArrayList<URL>();
		ZipFile zip = new ZipFile(zipPath);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				try {
					Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				} finally {
					in.close();
				}
				if (file.getName().endsWith(".jar")) {
					jars.add(file.toURI().toURL());
				}
			}
		} finally {
			zip.close();
		}
		classLoader = new URLClassLoader(jars.toArray(new URL[jars.size()]), FileHelper.class.getClassLoader());
		return destDir;
	}

	/**
	 * 在目录树中查找文件.
	 * @return 找到的文件, 没有时为null.
	 */
	public static File findFileByName(File dir, String name) {
		if (dir == null || !dir.exists()) {
			return null;
		}
		if (dir.isFile()) {
			return dir.getName().equals(name) ? dir : null;
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				File found = findFileByName(f, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * 复制文件到目录下.
	 */
	public static void copyFileToDirectory(String filePath, String dirPath) throws IOException {
		File file = new File(filePath);
		File dir = new File(dirPath);
		dir.mkdirs();
		copyFile(filePath, new File(dir, file.getName()).getPath());
	}

	/**
	 * 复制文件.
	 */
	public static void copyFile(String srcPath, String destPath) throws IOException {
		Files.copy(new File(srcPath).toPath(), new File(destPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
