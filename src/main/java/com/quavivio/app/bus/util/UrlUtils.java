package com.quavivio.app.bus.util;

import android.content.Context;

import com.quavivio.app.bus.AppChannel;

import java.security.MessageDigest;

public class UrlUtils {

	/** The API host of the selected city (see CityManager.getApiDomain). */
	public static String getHost(Context context) {
		return CityManager.getInstance().getApiDomain();
	}

	public static String getChannel(Context context) {
		return AppChannel.channel;
	}

	public static String getChannelName(Context context) {
		return AppChannel.channel;
	}

	/** The device fingerprint shown on the ID screen. */
	public static String getId(Context context) {
		return DeviceIdGenerator.generateDeviceId(context);
	}

	public static String getUserId(Context context) {
		return getId(context);
	}

	/** A file name made from the URL: the MD5 of the URL in hex, without extension. */
	public static String fileNameFromUrl(String url) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return Md5Utils.toHexString(md.digest(url.getBytes("UTF-8")));
		} catch (Exception e) { // MD5 and UTF-8 are always present
			throw new RuntimeException(e);
		}
	}

	public static String toFileName(String url) {
		return fileNameFromUrl(url);
	}
}
