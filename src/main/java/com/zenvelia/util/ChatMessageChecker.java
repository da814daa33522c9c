package com.zenvelia.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavivio.app.bus.BusOnlineApp;

import java.util.HashSet;
import java.util.Set;

import net.goome.im.chat.GMMessage;

/**
 * Remembers which classroom messages have been checked (listened to), by message id, on the
 * device, so a message is checked once only.
 */
public class ChatMessageChecker {

	private static final String PREFS_NAME = "im_checked_messages";
	private static final String KEY_IDS = "checked_ids";

	private static Set<String> checkedIds;

	/**
	 * Reads the stored ids; the other calls do it themselves when it has not been done yet.
	 */
	public static synchronized void check() {
		checkedIds = new HashSet<String>(getPrefs().getStringSet(KEY_IDS, new HashSet<String>()));
	}

	public static synchronized boolean isChecked(GMMessage message) {
		if (checkedIds == null) {
			check();
		}
		return checkedIds.contains(String.valueOf(message.getMsgId()));
	}

	public static synchronized void markChecked(GMMessage message) {
		if (checkedIds == null) {
			check();
		}
		if (checkedIds.add(String.valueOf(message.getMsgId()))) {
			getPrefs().edit().putStringSet(KEY_IDS, new HashSet<String>(checkedIds)).apply();
		}
	}

	private static SharedPreferences getPrefs() {
		return BusOnlineApp.mApp.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
