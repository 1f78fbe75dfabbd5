/* Stand-in for the JRAF framework: string checks. */
package com.valbetor.jraf.util;

public class StringUtil {

	/** True for null or a string of blanks only. */
	public static boolean isNullOrEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** True for null or an object whose text is blank. */
	public static boolean isObjNullOrEmpty(Object o) {
		return o == null || isNullOrEmpty(o.toString());
	}

	/** True for an optionally signed whole or decimal number. */
	public static boolean isNumber(String s) {
		return s != null && s.trim().matches("[-+]?\\d+(\\.\\d+)?");
	}
}
