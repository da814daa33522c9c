package com.quavivio.app.bus.util;

import android.content.Context;

/**
 * Remembers when the main screen was first shown in this run (MainActivity saves it on its first
 * resume and releases the store when it is destroyed).
 */
public class ActivityTimeStore {
	private static ActivityTimeStore instance;
	private long time;

	public static synchronized ActivityTimeStore getInstance(Context context) {
		if (instance == null) {
			instance = new ActivityTimeStore();
		}
		return instance;
	}

	public boolean hasTime() {
		return time > 0;
	}

	public void saveTime(long time) {
		this.time = time;
	}

	public void release() {
		synchronized (ActivityTimeStore.class) {
			instance = null;
		}
	}
}
