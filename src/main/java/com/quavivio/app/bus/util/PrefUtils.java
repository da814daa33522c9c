/*
 * Wraps one SharedPreferences object kept in a static field: init or getPreferences opens the
 * private "setting" file, and every getter and setter works on that field. Calling any getter or
 * setter before init fails on the null field. The aliases such as setString, save, saveInt and
 * setBoolean just forward to the put methods. Every write goes through apply, so a value can be
 * read back at once while the disk write happens in the background.
 */
package com.quavivio.app.bus.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's "setting" preferences, the same file that the settings screens and
 * NotificationHelper open directly. init must run first; BusOnlineApp.onCreate does that.
 */
public class PrefUtils {
	private static final String PREFS_NAME = "setting";
	private static SharedPreferences prefs;

	public static void init(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static SharedPreferences getPreferences(Context context) {
		// Runs init again on every call, so this works even before BusOnlineApp has called init.
		init(context);
		return prefs;
	}

	public static String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public static void putString(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	public static void setString(String key, String value) {
		putString(key, value);
	}

	public static void save(String key, String value) {
		putString(key, value);
	}

	public static int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public static void putInt(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	public static void saveInt(String key, int value) {
		putInt(key, value);
	}

	public static void put(String key, int value) {
		putInt(key, value);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	public static void setBoolean(String key, boolean value) {
		putBoolean(key, value);
	}

	/**
	 * Overloads put(String, int): the value's Java type picks the method, so put("k", true) stores
	 * a boolean.
	 */
	public static void put(String key, boolean value) {
		putBoolean(key, value);
	}

	public static long getLong(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}

	public static void putLong(String key, long value) {
		prefs.edit().putLong(key, value).apply();
	}

	/**
	 * After removal, the getters return the default value passed to them.
	 */
	public static void remove(String key) {
		prefs.edit().remove(key).apply();
	}
}
