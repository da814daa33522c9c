package com.quavivio.app.bus.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.quavivio.app.bus.R;

public class BitmapUtil2 {

	/** The share image used when a share has no picture of its own. */
	public static Bitmap getDefaultBitmap(Context context) {
		return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_share);
	}

	public static Bitmap createDefaultBitmap(Context context) {
		return getDefaultBitmap(context);
	}

	public static Bitmap loadDefaultBitmap(Context context) {
		return getDefaultBitmap(context);
	}

	/**
	 * True when external storage is mounted and, if onlyWifi is set, the active network is Wi-Fi.
	 */
	public static boolean isExternalStorageReady(Context context, boolean onlyWifi) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return false;
		}
		if (!onlyWifi) {
			return true;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
