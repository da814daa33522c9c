/*
 * Shows the balance string that TransCardActivity passes in the intent extra, under the same
 * action bar title, and closes when the action bar's left view is tapped.
 */
package com.quavivio.app.bus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavivio.app.bus.R;

public class TransCardBalanceActivity extends ExActivity implements View.OnClickListener{

	/**
	 * Key shared with TransCardActivity.openBalance, which puts the balance under this name.
	 */
	public static final String EXTRA_TRANS_CARD_BALANCE = "intent_trans_card_balance";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trans_card_balance);
		
		((TextView)findViewById(R.id.actionbar_title)).setText(R.string.shenzhentong_query);
		findViewById(R.id.actionbar_left).setOnClickListener(this);
		
		// Without the extra, the balance view keeps whatever text its layout gives it.
		if (getIntent()!=null && getIntent().hasExtra(EXTRA_TRANS_CARD_BALANCE)) {
			((TextView)findViewById(R.id.trans_card_balance_et)).setText(getIntent().getStringExtra(EXTRA_TRANS_CARD_BALANCE));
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
