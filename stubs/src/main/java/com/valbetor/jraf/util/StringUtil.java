/* Stand-in for the JRAF framework: string checks. */
package com.valbetor.jraf.util;

public class StringUtil {

	/** null或全为空白时返回true */
	public static boolean isNullOrEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** null或文本为空白时返回true */
	public static boolean isObjNullOrEmpty(Object o) {
		return o == null || isNullOrEmpty(o.toString());
	}

	/** 是否为数字(可带正负号和小数) */
	public static boolean isNumber(String s) {
		return s != null && s.trim().matches("[-+]?\\d+(\\.\\d+)?");
	}
}
