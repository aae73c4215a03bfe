/*
 * Formats dates with SimpleDateFormat in the China locale, building a new formatter on every call.
 * The string overload parses the date first and passes its millis to the long overload.
 */
package org.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateFormatter {

	/**
	 * 0 stands for now.
	 */
	public static String format(long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis == 0 ? System.currentTimeMillis() : millis));
	}

	/**
	 * Reformats a "yyyy-MM-dd" date, or gives "" when it can't be parsed.
	 */
	public static String format(String date, String pattern) {
		try {
			return format(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date).getTime(), pattern);
		} catch (ParseException e) {
			// Only ParseException is caught, so callers get an empty string they can test for.
			return "";
		}
	}

	/**
	 * The weekday, 星期一 to 星期日.
	 */
	public static String formatWeek(long millis) {
		return format(millis, "EEEE");
	}
}
