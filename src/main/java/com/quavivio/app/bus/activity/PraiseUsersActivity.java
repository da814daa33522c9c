/*
 * Shows the users who praised a topic under a fixed title bar. The Topic comes from the topicData
 * extra and is handed, with the argument 4, to a UserListFragment added to the praiseuser frame.
 * Without that extra no fragment is added and the frame stays empty.
 */
package com.quavivio.app.bus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Topic;
import com.quavivio.app.bus.fragment.UserListFragment;

public class PraiseUsersActivity extends ExFragmentActivity implements
		View.OnClickListener {
	private Topic topic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_topic_praiseuser);
		initTitleBar();
		showPraiseFragment();
	}

	private void initTitleBar() {
		findViewById(R.id.actionbar_left).setOnClickListener(this);
		TextView titleTextView = (TextView) findViewById(R.id.actionbar_title);
		titleTextView.setText("TA们也赞了");
	}

	private void showPraiseFragment() {
		Intent intent = getIntent();
		if (intent != null) {
			topic = (Topic) intent.getSerializableExtra("topicData");
		}

		if (topic != null) {
			UserListFragment fragment = new UserListFragment(4, new Object[]{topic});
			getSupportFragmentManager().beginTransaction()
					.add(R.id.praiseuser_fragment_framelayout, fragment)
					.commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left:
			// The bar's back button goes through onBackPressed, the same path as the system back
			// key.
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
