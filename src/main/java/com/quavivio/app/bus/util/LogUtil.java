/*
 * Info and error levels each have two method names and debug has three; any name within a level
 * gives the same logcat output.
 */
package com.quavivio.app.bus.util;

import android.util.Log;

/**
 * Debug output to logcat under one tag.
 */
public class LogUtil {
	private static final String TAG = "BusLog";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void logDebug(String msg) {
		Log.d(TAG, msg);
	}

	public static void info(String msg) {
		Log.i(TAG, msg);
	}

	public static void log(String msg) {
		Log.i(TAG, msg);
	}

	public static void logError(String msg) {
		Log.e(TAG, msg);
	}

	public static void logException(Throwable e) {
		// String.valueOf turns a null exception message into the text "null", and the stack trace
		// is logged with it.
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}
}
