package com.quavivio.app.redpacket.util;

import android.content.Context;

import com.quavivio.app.bus.util.FormatUtils;

/**
 * A red packet's range in metres as text: "500米", "2公里", "1.5公里".
 */
public class DistanceFormatter {

	public static String format(Context context, int meters) {
		return FormatUtils.formatDistance(meters);
	}

	public static String formatDistance(Context context, int meters) {
		return format(context, meters);
	}

	public static String formatRange(Context context, int meters) {
		return format(context, meters);
	}
}
