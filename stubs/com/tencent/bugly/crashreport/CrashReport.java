// Stand-in for Tencent Bugly CrashReport (uploads crash reports to its maker's servers, which no run here may do): records nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

	public static void initCrashReport(Context context, String appId, boolean debug) {
	}

	public static void setUserId(String userId) {
	}

	public static void postCatchedException(Throwable t) {
	}
}
