/* Stand-in for the JRAF framework: date formatting. */
package com.valbetor.jraf.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DatetimeUtil {

	public static String formatDate(Date date, String pattern) {
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}
}
