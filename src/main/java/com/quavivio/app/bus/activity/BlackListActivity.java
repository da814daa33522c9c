/*
 * Shows a user list titled 黑名单 by adding a UserListFragment, created with the argument 6, into the
 * layout's frame. The action bar's left button goes through onBackPressed.
 */
package com.quavivio.app.bus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.fragment.UserListFragment;

/**
 * 黑名单 Activity
 * 
 *
 */

public class BlackListActivity extends ExFragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_praiseuser);
		initActionBar();
		addUserListFragment();
	}

	private void initActionBar() {
		findViewById(R.id.actionbar_left).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.actionbar_title);
		title.setText("黑名单");
	}
	
	private void addUserListFragment() {
		UserListFragment fragment = new UserListFragment(6);
		getSupportFragmentManager().beginTransaction().add(R.id.praiseuser_fragment_framelayout, fragment).commit();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left:
			// Delegates to onBackPressed rather than finish, so the left button behaves the same
			// as the system back key.
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
