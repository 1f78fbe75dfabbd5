/* Stand-in for the funcpub module (com.valbetor.funcpub): validation of names put into SQL text. */
package com.valbetor.funcpub.util;

import java.util.regex.Pattern;

public class PublicValidateUtil {

	/** A table name, optionally with its schema: letters, digits, _ $ #, not starting with a digit. */
	private static final Pattern TABLE_NAME = Pattern.compile("([A-Za-z_][A-Za-z0-9_$#]*\\.)?[A-Za-z_][A-Za-z0-9_$#]*");

	public static boolean isLegalDBTableName(String name) {
		return name != null && name.length() <= 128 && TABLE_NAME.matcher(name).matches();
	}
}
