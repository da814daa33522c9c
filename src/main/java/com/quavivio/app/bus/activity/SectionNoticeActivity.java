/*
 * Displays a section notice, passed as the sectionNotice extra, under an action bar whose left
 * button closes the screen.
 */
package com.quavivio.app.bus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.util.AppUtils;

public class SectionNoticeActivity extends ExFragmentActivity implements OnClickListener {
	private TextView sectionNoticeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_section_notice);
		// leftImage and titleView are not declared here; they are fields of the parent activity.
		leftImage = (ImageView) findViewById(R.id.actionbar_left);
		leftImage.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.actionbar_title);
		titleView.setText(AppUtils.getStringSafe(R.string.circle_notice));
		sectionNoticeText = (TextView) findViewById(R.id.sectionNotice);
		Intent intent = getIntent();
		if (intent != null) {
			String notice = intent.getStringExtra("sectionNotice");
			if (!TextUtils.isEmpty(notice)) {
				// The leading spaces indent the first line. An empty or missing notice leaves the
				// layout's own text.
				sectionNoticeText.setText("         " + notice);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left:
			finish();
			break;
		}
	}

}
