// Stand-in for gmstatisticslib StatisticsAgent (the maker's own statistics library, which sends usage data away): does nothing.
package com.app.gmstatisticslib.core;

import android.content.Context;
import android.view.Window;

import com.app.gmstatisticslib.util.StatConfig;

public class StatisticsAgent {

	private static final StatisticsAgent INSTANCE = new StatisticsAgent();

	public static StatisticsAgent getInstance(Context context) {
		return INSTANCE;
	}

	/** The callback's type in the library is not known; the app passes its own StatisticsCallback. */
	public void init(StatConfig config, Window window, Object callback) {
	}
}
