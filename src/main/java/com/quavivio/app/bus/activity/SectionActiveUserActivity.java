/*
 * Shows the users of a Section passed in the intent as sectionData: a horizontal strip of active
 * users, with a UserListFragment for the section below. Tapping a user opens their personal page,
 * or the viewer's own page when the tapped user is the signed-in user or is missing. Without a
 * section the strip is empty and no fragment is added.
 */
package com.quavivio.app.bus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.adapter.ActiveUserAdapter;
import com.quavivio.app.bus.bean.Section;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.fragment.UserListFragment;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.widget.MyHorizontalScrollView;

import java.util.ArrayList;

public class SectionActiveUserActivity extends ExFragmentActivity implements
		OnClickListener {
	private Section section;
	private ArrayList<User> activeUsers;
	private MyHorizontalScrollView activeUserScrollView;
	private ActiveUserAdapter activeUserAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selection_activeuser);
		// initViews must run first because initData uses activeUserScrollView.
		initViews();
		initData();
	}

	private void initViews() {
		findViewById(R.id.actionbar_left).setOnClickListener(this);
		TextView tv = (TextView) findViewById(R.id.actionbar_title);
		tv.setText("版块达人");

		activeUserScrollView = (MyHorizontalScrollView) findViewById(R.id.activeuser_scrollview);
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			section = (Section) intent.getSerializableExtra("sectionData");
			if (section != null) {
				activeUsers = section.getUsers();
			} else {
				activeUsers = new ArrayList<User>();
			}
		}
		// The adapter is built from the list chosen just above, or from an empty list when no
		// section came in.
		activeUserAdapter = new ActiveUserAdapter(this, activeUsers);
		activeUserScrollView.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				Intent intent;
				// Comparing uids sends a tap on the signed-in user's own entry to
				// CommunityMyPageActivity instead of the personal page.
				if (activeUserAdapter.getUser(position) != null
						&& BusOnlineApp.user.getUid() != activeUserAdapter
								.getUser(position).getUid()) {
					intent = new Intent(SectionActiveUserActivity.this,
							CommunityPersonalPageActivity.class);
					intent.putExtra("userData", activeUserAdapter
							.getUser(position));
				} else {
					intent = new Intent(SectionActiveUserActivity.this,
							CommunityMyPageActivity.class);
				}
				AppUtils.startActivitySafe(SectionActiveUserActivity.this,
						intent);
			}
		});
		activeUserScrollView.setAdapter(activeUserAdapter);
		if (section != null) {
			// The fragment is added only when a section exists, since it is built from that
			// section.
			UserListFragment contentFragment = new UserListFragment(
					3, section);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.activeuser_fragment_framelayout, contentFragment)
					.commit();
		}
		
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
