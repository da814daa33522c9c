package com.quavivio.app.bus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.fragment.UserListFragment;

/**
 * Find people to follow: the user search of UserListFragment in its invite mode, with the row that
 * shares an invitation to the app.
 */
public class AddAttentionActivity extends ExFragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same shell layout as BlackListActivity: an action bar over the fragment frame.
		setContentView(R.layout.activity_topic_praiseuser);
		findViewById(R.id.actionbar_left).setOnClickListener(this);
		((TextView) findViewById(R.id.actionbar_title)).setText(R.string.add_attention);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.praiseuser_fragment_framelayout, new UserListFragment(UserListFragment.TYPE_INVITE)).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
