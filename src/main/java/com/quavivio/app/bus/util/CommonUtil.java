package com.quavivio.app.bus.util;

import android.content.Context;

public class CommonUtil {

	public static boolean isAppInForeground(Context context) {
		return AppUtils.isAppInForeground(context);
	}

	public static boolean isMiui() {
		return AppUtils.isMiui();
	}

	public static String getExceptionMessage(Throwable e) {
		return AppUtils.stackTraceToString(e);
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Seconds as "N分钟" or "H小时N分钟", seconds rounding the minutes up: 0 gives "0分钟", 61 gives
	 * "2分钟", 3599 gives "1小时0分钟".
	 */
	public static String formatWaitTime(long seconds) {
		long hours = seconds / 3600;
		long minutes = (seconds % 3600 + 59) / 60;
		if (minutes >= 60) {
			hours++;
			minutes -= 60;
		}
		return (hours > 0 ? hours + "小时" : "") + minutes + "分钟";
	}

	/** Metres as "850米", "2公里" or "1.5公里". */
	public static String formatDistance(long meters) {
		return FormatUtils.formatDistance((int) meters);
	}
}
