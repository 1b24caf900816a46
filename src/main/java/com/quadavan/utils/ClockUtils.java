package com.quadavan.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ClockUtils {

	/**
	 * The current time in milliseconds.
	 */
	public static long now() {
		return System.currentTimeMillis();
	}

	/**
	 * Local midnight that started today, in milliseconds.
	 */
	public static long getStartOfToday() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	public static long getStartOfYesterday() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(getStartOfToday());
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		return calendar.getTimeInMillis();
	}

	/**
	 * The day of the date, e.g. "5 Mar 2024"; dates on the same day give the same label.
	 */
	public static String formatDateLabel(Date date) {
		return new SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(date);
	}
}
