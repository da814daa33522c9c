package com.quavivio.app.bus.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Holds the application context from process start.
 */
public class AppInitHelper {
	private static AppInitHelper instance;
	private Context context;

	public static synchronized AppInitHelper getInstance() {
		if (instance == null) {
			instance = new AppInitHelper();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	public Context getContext() {
		return context;
	}

	public String getVersionName() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
