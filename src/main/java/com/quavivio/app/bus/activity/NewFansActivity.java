/*
 * Shows the new-fans list in a single screen. onCreate reads a double from the launching intent
 * under EXTRA_FIRST_POINTER (0 when absent or unreadable), and on first creation adds a
 * UserListFragment built with 7 and that value; the back arrow finishes.
 */
package com.quavivio.app.bus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.fragment.UserListFragment;

/**
 * 新的粉丝列表界面
 */
public class NewFansActivity extends ExFragmentActivity implements View.OnClickListener {
	/**
	 * Intent extra key read with getDoubleExtra.
	 */
	public static final String EXTRA_FIRST_POINTER="intent_first_pointer";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_praiseuser);
		initViews();
		double first_pointer = 0;
		try {
			if(getIntent()!=null){
				first_pointer=getIntent().getDoubleExtra(EXTRA_FIRST_POINTER, 0);
			}
		} catch (Exception e) {}
		// After a recreation the fragment manager restores the existing fragment, so adding it
		// again would create a duplicate.
		if(savedInstanceState==null){
			showFansFragment(first_pointer);
		}
	}
	
	private void initViews(){
		findViewById(R.id.actionbar_left).setOnClickListener(this);
		((TextView)findViewById(R.id.actionbar_title)).setText("新粉丝");
	}
	
	/**
	 * 显示粉丝列表fragment
	 */
	private void showFansFragment(double first_pointer){
		UserListFragment topicAttendFragment=new UserListFragment(
				7,
				(double) first_pointer);
		getSupportFragmentManager().beginTransaction().add(R.id.praiseuser_fragment_framelayout, topicAttendFragment).commit();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.actionbar_left:
			finish();
			break;
		}
	}

}
