/*
 * Returns the current local time as a 14-digit string of year, month, day, 24-hour time, minutes
 * and seconds with no separators.
 */
package com.ralsarex.offload.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	public static String getNow() {
		SimpleDateFormat dateFm = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateTime = dateFm.format(new Date());
		return dateTime;
	}
}
