/* Stand-in for the funcpub module (com.valbetor.funcpub): validation of names put into SQL text. */
package com.valbetor.funcpub.util;

import java.util.regex.Pattern;

public class PublicValidateUtil {

	/** 表名(可带schema)：字母、数字、_ $ #，不以数字开头 */
	private static final Pattern TABLE_NAME = Pattern.compile("([A-Za-z_][A-Za-z0-9_$#]*\\.)?[A-Za-z_][A-Za-z0-9_$#]*");

	public static boolean isLegalDBTableName(String name) {
		return name != null && name.length() <= 128 && TABLE_NAME.matcher(name).matches();
	}
}
