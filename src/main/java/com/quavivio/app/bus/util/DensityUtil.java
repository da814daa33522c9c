package com.quavivio.app.bus.util;

import android.content.Context;

/**
 * Screen density kept in statics. It stays 0 until init runs (WelcomeActivity does it), which is
 * what TimerShaftView checks for.
 */
public class DensityUtil {
	private static float density = 0;
	private static float textScale = 1f;

	public static void init(Context context) {
		density = context.getResources().getDisplayMetrics().density;
		textScale = context.getResources().getConfiguration().fontScale;
	}

	public static void initDensity(Context context) {
		init(context);
	}

	public static float getDensity() {
		return density;
	}

	/** The user's font scale, 1 for normal text. */
	public static float getTextScale() {
		return textScale;
	}
}
