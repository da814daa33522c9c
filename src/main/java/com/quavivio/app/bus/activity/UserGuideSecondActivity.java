package com.quavivio.app.bus.activity;

import android.os.Bundle;
import android.view.View;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.util.PrefUtils;

/**
 * One-time guide over the community tab: dims the screen except for a hole over the write-post
 * button at the top right. A tap anywhere closes it; once closed, "guide_write_community" keeps
 * CommunityMainFragment from showing it again.
 */
public class UserGuideSecondActivity extends ExActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_guide_second);
		PrefUtils.init(this);
		findViewById(R.id.guide_root).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void finish() {
		PrefUtils.putBoolean("guide_write_community", true);
		super.finish();
	}
}
