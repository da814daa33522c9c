/*
 * Date and time helpers built on SimpleDateFormat: pattern constants, a relative-age label,
 * formatting and parsing in fixed or given patterns, epoch-second conversions, and a device-clock
 * adjustment to server time. Each method builds its own formatter, so calls share no formatter
 * state. All formatters use the default time zone; only the three that pass
 * Locale.SIMPLIFIED_CHINESE fix the locale.
 */
package com.quavivio.app.bus.util;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
	private static final String TAG = "TimeUtil";

	public static final String DATE_FORMAT = "yyyy-MM-dd";

	public static final String TIME_FORMAT = "HH:mm:ss";
	
	public static final String HOUR_FORMAT = "HH";

	public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_TIME_MILLIS_FORMAT = "yyyy-MM-dd HH:mm:ss:SSS";

	public static final String CHINESE_DATE_TIME_FORMAT = "MM月dd日 HH:mm:ss";
	
	/**
	 * 24 * 60 * 60 = 86400 seconds.
	 */
	public static final long SECONDS_PER_DAY = 24 * 60 * 60;

	/**
	 * Buckets the age of a date in whole seconds using strict comparisons. Example: 90 minutes ago
	 * gives 5400 > 3600, and 5400 / 3600 = 1, so the result is "1小时前". Exactly 60 seconds, or a
	 * future date with a negative age, gives "刚刚".
	 */
	public static String getRelativeTime(Date date) {

		if (date == null)
			return "未知";

		final long secondsPerMinute = 60 * 1;
		final long secondsPerHour = 60 * 60 * 1;
		final long secondsPerDay = SECONDS_PER_DAY;
		final long secondsPerTwoDay = 2 * SECONDS_PER_DAY;
		final long secondsPerThreeDay = 3 * SECONDS_PER_DAY;
		final long secondsPerYear = 365 * SECONDS_PER_DAY;

		String result;

		long diffTime = (System.currentTimeMillis() - date.getTime()) / 1000;

		if (diffTime > secondsPerYear) {
			// Dropping the last three characters removes ":ss", leaving "yyyy-MM-dd HH:mm".
			result = formatDate(date, DATE_TIME_FORMAT.substring(0,
					DATE_TIME_FORMAT.length() - 3));
		} else if (diffTime > secondsPerThreeDay) {
			result = formatDate(date, CHINESE_DATE_TIME_FORMAT.substring(0,
					CHINESE_DATE_TIME_FORMAT.length() - 3));
		} else if (diffTime > secondsPerTwoDay) {
			// The Chinese characters are not pattern letters, so SimpleDateFormat prints them
			// literally before "HH:mm".
			result = formatDate(date, "前天" + " " + TIME_FORMAT.substring(0,
					TIME_FORMAT.length() - 3));
		} else if (diffTime > secondsPerDay) {
			result = formatDate(date, "昨天" + " " + TIME_FORMAT.substring(0,
					TIME_FORMAT.length() - 3));
		} else if (diffTime > secondsPerHour) {
			result = diffTime / secondsPerHour + "小时前";
		} else if (diffTime > secondsPerMinute) {
			result = diffTime / secondsPerMinute + "分钟前";
		} else {
			result = "刚刚";
		}

		return result;
	}

	public static String formatDateTimeMillis(final Date value) {
		SimpleDateFormat adf = new SimpleDateFormat(DATE_TIME_MILLIS_FORMAT);
		adf.format(value);
		return adf.format(value);
		
	}
	
	public static String formatDate(final Date value,
			final String format) {
		if (value == null)
			return "";
		SimpleDateFormat adf = new SimpleDateFormat(format);
		adf.format(value);
		return adf.format(value);
	}
	
	/**
	 * Returns null for a null or empty value, or when parsing fails; the failure is logged. A
	 * blank format falls back to DATE_TIME_FORMAT, and the value is trimmed before parsing.
	 */
	public static Date parseDate(final String value, final String format) {
		Date result = null;

		if ((null == value) || (value.length() == 0)) {
			return result;
		}

		SimpleDateFormat sdf = null;

		if ((null == format) || format.trim().equals("")) {
			sdf = new SimpleDateFormat(DATE_TIME_FORMAT);
		} else {
			sdf = new SimpleDateFormat(format);
		}

		try {
			result = sdf.parse(value.trim());
		} catch (ParseException e) {
			Log.e(TAG, "parse " + value + " error, format is " + format, e);

			// no processing
		}
		return result;
	}
	
	/**
	 * adjTime must be an elapsedRealtime reading taken when serverTime was received. The result is
	 * serverTime plus the milliseconds elapsed since then; for example, 5000 ms later it returns
	 * serverTime + 5000.
	 */
	public static long calcAdjustedTime(long adjTime,long serverTime){
		return (SystemClock.elapsedRealtime()-adjTime+serverTime);
	}
	
	public static String getCurrentDateTime() {
		String time = "";
		SimpleDateFormat adf = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
		adf.applyPattern(DATE_TIME_FORMAT);
		time = adf.format(System.currentTimeMillis());
		return time;
	}
	
	public static String formatDateTime(final Date value) {
		if (value == null)
			return "";
		SimpleDateFormat adf = new SimpleDateFormat(DATE_TIME_FORMAT);
		return adf.format(value);
	}
	
	public static String getCurrentHourMinute() {
		String time = "";
		SimpleDateFormat adf = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
		adf.applyPattern("HH:mm");
		time = adf.format(System.currentTimeMillis());
		return time;
	}
	
	/** 获取当前的时间从1970年开始到现在的秒数*/
	public static String getCurrentTimestamp(){
		// Seconds since the epoch, truncated toward zero and narrowed to int.
		int time = (int) (System.currentTimeMillis()/1000);
		return String.valueOf(time);
	}
	
	/** 将秒数转化为精确到分钟的时间*/
	@SuppressLint("SimpleDateFormat")
	public static Date parseTimestampToMinute(String timestamp) throws ParseException {
		// Formatting and parsing back drops seconds and milliseconds. For example, "125" formats
		// as 00:02 of that day in the default zone and parses to a Date with zero seconds.
		// Non-numeric input throws NumberFormatException from Long.parseLong.
		SimpleDateFormat adf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String time = adf.format(Long.parseLong(timestamp)*1000);
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.parse(time);
	}

	public static boolean isMoreThanSevenDays(String time1, String time2) throws ParseException {

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_TIME_FORMAT);
		Date date1 = simpleDateFormat.parse(time1);
		Date date2 = simpleDateFormat.parse(time2);
		// Both strings must match DATE_TIME_FORMAT. The difference is divided down to whole days,
		// so 6 days 23 hours counts as 6 and returns false, while exactly 7 days returns true.
		if(Math.abs((date1.getTime() - date2.getTime()) / (1000 * 60 * 60 * 24)) >= 7){
			//大于七天
			System.out.println("大于七天" + (Math.abs((date1.getTime() - date2.getTime()) / (1000 * 60 * 60 * 24)) >= 7));
			return true ;
		}else {
			System.out.println("小于七天" + (Math.abs((date1.getTime() - date2.getTime()) / (1000 * 60 * 60 * 24)) >= 7));
		}
		return false;
	}

	@SuppressLint("SimpleDateFormat")
	public static int getCurrentHour() {
		// 10 is returned if formatting or parsing the hour throws.
		int result = 10;
		try {
			long time = System.currentTimeMillis();
			Date date = new Date(time);
			 SimpleDateFormat format = new SimpleDateFormat(HOUR_FORMAT);
			result = Integer.parseInt(format.format(date));
		} catch (Exception e) {
			
		}
		return  result;
	}

	/**
	 * time is milliseconds since the epoch, shown as HH:mm in the default zone.
	 */
	public static String formatHourMinute(long time) {
		String hm = "";
		SimpleDateFormat adf = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
		adf.applyPattern("HH:mm");
		hm = adf.format(time);
		return hm;
	}
}
