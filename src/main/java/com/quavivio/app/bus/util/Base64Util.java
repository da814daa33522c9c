package com.quavivio.app.bus.util;

import android.util.Base64;

/**
 * Base64 for AppUtils.desEncrypt/desDecrypt; flags as in android.util.Base64.
 */
public class Base64Util {

	public static String encodeToString(byte[] data, int flags) {
		return Base64.encodeToString(data, flags);
	}

	public static byte[] decode(String text, int flags) {
		return Base64.decode(text, flags);
	}
}
