package com.valbetor.governor.upgrade.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.List;

/**
 * 升级类加载器: 从给定路径(目录或jar)加载类, 需替换的类优先从该路径加载.
 */
public class UpgradeController extends URLClassLoader {

	private List<String> classNames;

	public UpgradeController(String path, String[] classNames) {
		super(toURLs(path), UpgradeController.class.getClassLoader());
		this.classNames = Arrays.asList(classNames);
	}

	private static URL[] toURLs(String path) {
		try {
			return new URL[] { new File(path).toURI().toURL() };
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(path, e);
		}
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		if (!classNames.contains(name)) {
			return super.loadClass(name, resolve);
		}
		synchronized (getClassLoadingLock(name)) {
			Class<?> c = findLoadedClass(name);
			if (c == null) {
				c = findClass(name);
			}
			if (resolve) {
				resolveClass(c);
			}
			return c;
		}
	}
}
