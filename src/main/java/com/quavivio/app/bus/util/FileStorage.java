package com.quavivio.app.bus.util;

import android.content.Context;

/**
 * The cache-file calls CityManager makes; the files are the same as AppUtils writes and reads.
 */
public class FileStorage {

	public static void saveCacheFile(Context context, String fileName, Object data) {
		AppUtils.saveCacheFile(context, fileName, data);
	}

	public static Object readObjectFromFile(Context context, String fileName) {
		return AppUtils.readObjectFromFile(context, fileName);
	}

	public static String stackTraceToString(Throwable e) {
		return AppUtils.stackTraceToString(e);
	}

	public static boolean isBlankOrNullString(String s) {
		return AppUtils.isBlankOrNullString(s);
	}
}
