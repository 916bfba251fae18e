/*
 * Converts strings to numbers with a zero fallback, turns a "yyyy-MM-dd HH:mm:ss" timestamp into a
 * coarse relative label, and formats epoch milliseconds and file modification times as date
 * strings. friendlyTime parses through the per-thread format held in DATE_FORMAT. The formatting
 * methods build a new format on each call.
 */
package com.norleren.musicpiceteacher.util;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	
	/**
	 * SimpleDateFormat keeps mutable parse state, so each thread gets its own instance. It is
	 * created lazily by initialValue on that thread's first get().
	 */
	private static final ThreadLocal<SimpleDateFormat> DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
		protected SimpleDateFormat createFormat() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		}
		
		@Override
		protected SimpleDateFormat initialValue() {
			return createFormat();
		}
	};

	/**
	 * Any parse failure yields 0, including null text or a value outside the int range, so a real
	 * 0 cannot be told apart from bad input; the other three converters behave the same way.
	 */
	public static int toInt(String text) {
		int value = 0;
		try {
			value = Integer.parseInt(text);
		} catch (Exception e) {
		}
		return value;
	}

	public static long toLong(String text) {
		long value = 0;
		try {
			value = Long.parseLong(text);
		} catch (Exception e) {
		}
		return value;
	}

	public static float toFloat(String text) {
		float value = 0;
		try {
			value = Float.parseFloat(text);
		} catch (Exception e) {
		}
		return value;
	}
	
	public static double toDouble(String text) {
		double value = 0;
		try {
			value = Double.parseDouble(text);
		} catch (Exception e) {
		}
		return value;
	}

	public static String friendlyTime(String sdate) {
		Date time = null;
		if ("now".equals(sdate)) {
			time = new Date();
		} else {
			try {
				SimpleDateFormat sdf = DATE_FORMAT.get();
				time = sdf.parse(sdate);
			} catch (ParseException ex) {
				ex.printStackTrace();
			}
		}

		// Reached when parsing failed; the stack trace has already been printed.
		if (time == null) {
			return "Unknown";
		}

		String ftime = "";
		Calendar cal = Calendar.getInstance();

		// Days are counted by integer division of epoch milliseconds by 86400000, so day
		// boundaries fall at UTC midnight. For example, 23:50 and 00:10 on the next UTC day differ
		// by one day and give the yesterday label.
		long lt = time.getTime() / 86400000;
		long ct = cal.getTimeInMillis() / 86400000;
		int days = (int)(ct - lt);
		if (days == 0) {
			int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
			if (hour == 0) {
				// Minutes are clamped to at least 1. With a 50-minute gap, hour is 0 and minute is
				// 50, which picks the 45-minute label; a time slightly ahead of now also lands
				// here as 1 minute.
				int minute = (int) Math.max((cal.getTimeInMillis() - time.getTime()) / 60000, 1);
				if (minute < 30) {
					ftime = "刚刚";
				} else if (minute < 45) {
					ftime = "30分钟前";
				} else if (minute < 60) {
					ftime = "45分钟前";
				}
			} else {
				ftime = hour + "小时前";
			}
		} else if (days == 1) {
			ftime = "昨天";
		} else if (days == 2) {
			ftime = "前天";
		} else if (days > 2) {
			ftime = "3天前";
		}
		return ftime;
	}

	/**格式化日期*/
	public static String formatDate(long time,String format){
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		Date date = new Date(time);
		return sdf.format(date);
	}

	public static String formatDefaultDate(long time){
		return formatDate(time,"yyyy-MM-dd");
	}


	/**获取文件的时间*/
	public static String fileDate(String src){
		File file = new File(src);
		String time = "1970-01-01";
		if(file.exists()){

			time = formatDefaultDate(file.lastModified());

		}
		return time;
	}

}
