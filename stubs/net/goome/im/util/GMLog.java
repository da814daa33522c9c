// Stand-in for the goome IM SDK (net.goome.im, the maker's own IM client): its log helper, written to the Android log.
package net.goome.im.util;

import android.util.Log;

public class GMLog {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
