package com.quavivio.netdiagnose.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public class NetDiagnoseUtil {

	/** "WIFI", the mobile network's subtype name (such as "LTE", else "MOBILE"), or "NONE" when offline. */
	public static String getNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "NONE";
		}
		String subtype = info.getSubtypeName();
		if (info.getType() == ConnectivityManager.TYPE_MOBILE && !TextUtils.isEmpty(subtype)) {
			return subtype;
		}
		return info.getTypeName();
	}
}
