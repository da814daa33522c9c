/*
 * Forwards an opened link through MainActivity's static pendingUrl. It goes straight to
 * MainActivity when that activity is alive and the link is non-empty, and otherwise to
 * WelcomeActivity without the ad.
 */
package com.quavivio.app.bus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class WebAgentActivity extends ExActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			// Overwrites any earlier pending link, even with null when the intent carries no data.
			MainActivity.pendingUrl = getIntent().getDataString();
		}
		if (MainActivity.isActivityAlive && !TextUtils.isEmpty(MainActivity.pendingUrl)) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this, WelcomeActivity.class);
			intent.putExtra("show_ad", false);
			startActivity(intent);
			finish();
		}
	}
}
