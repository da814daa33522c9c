/*
 * Shows the transaction-record detail screen: onCreate inflates its layout and initViews sets the
 * action bar title and registers this activity as the left view's click listener; it also
 * implements RequestService.ResponseCallback.
 */
package com.quavivio.app.bus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.service.RequestService;

public class TransactionRecordDetailActivity extends ExActivity implements View.OnClickListener, RequestService.ResponseCallback {
	
	private ImageView actionbarLeft;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transaction_record_detail);
		initViews();
		
		
	}

	/**
	 * findContentById runs before the action bar views are looked up and the title is set.
	 */
	private void initViews() {
		findContentById();
		actionbarLeft=(ImageView)findViewById(R.id.actionbar_left);
		actionbarLeft.setOnClickListener(this);
		
		titleView=(TextView)findViewById(R.id.actionbar_title);
		titleView.setText(R.string.transaction_records);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void callback(Response response) {
		
	}
	
}
