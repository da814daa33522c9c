/*
 * Hosts a GiftFragment in giftFrameLayout and closes on any click routed to this activity. finish
 * is overridden so that a screen opened with activityFromWelCome true starts MainActivity as it
 * closes.
 */
package com.quavivio.app.bus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.fragment.GiftFragment;

public class GiftListActivity extends ExFragmentActivity implements
		OnClickListener {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_list);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		GiftFragment tfm = new GiftFragment(this);
		transaction.replace(R.id.giftFrameLayout, tfm);
		transaction.commit();
	}

	@Override
	public void finish() {
		super.finish();
		// The extra defaults to false, so without it no new screen is started.
		if (getIntent() != null
				&& getIntent().getBooleanExtra("activityFromWelCome", false)) {
			Intent intent = new Intent(GiftListActivity.this,
					MainActivity.class);
			GiftListActivity.this.startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		// Any view using this listener acts as a close button, whatever its id.
		this.finish();
	}
}
