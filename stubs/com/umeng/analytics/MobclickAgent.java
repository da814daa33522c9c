// Stand-in for Umeng analytics MobclickAgent (sends usage events to its maker's servers, which no run here may do): records nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
	}

	public static void onKillProcess(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void enableEncrypt(boolean enable) {
	}

	public static void setCatchUncaughtExceptions(boolean enable) {
	}
}
