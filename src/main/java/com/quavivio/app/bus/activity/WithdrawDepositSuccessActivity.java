/*
 * Confirms a finished withdrawal by showing the card number and amount passed in by
 * WithdrawDepositActivity and the processing days from app config. It then counts down and returns
 * to MyWalletActivity with need_refresh set. The countdown runs on countdownHandler, which
 * onResume restarts and onDestroy clears. The back arrow and the back key skip the countdown and
 * go to the wallet at once.
 */
package com.quavivio.app.bus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.util.AppUtils;

public class WithdrawDepositSuccessActivity extends ExActivity implements View.OnClickListener{

	private static final int MSG_COUNTDOWN = 0;

	private String cardNumber = "";
	private long amount = 0L;

	private TextView timeView;

	/**
	 * Seconds left on the countdown; it falls to -1 after the last tick.
	 */
	private int secondsLeft = 3;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_deposit_success);

		initViews();
	}

	private void initViews() {
		Intent intent = getIntent();
		if (null != intent) {
			cardNumber = intent.getStringExtra(WithdrawDepositActivity.EXTRA_WITHDRAW_CARDNUM);
			amount = intent.getLongExtra(WithdrawDepositActivity.EXTRA_WITHDRAW_AMOUNT, 0);
		}

		((TextView) findViewById(R.id.actionbar_left)).setOnClickListener(this);

		((TextView) findViewById(R.id.card_num)).setText(cardNumber);
		((TextView) findViewById(R.id.withdraw_amount)).setText(getString(R.string.money_unit) + AppUtils.formatCentsLong(amount, 2));

		timeView = (TextView) findViewById(R.id.time);
		((TextView) findViewById(R.id.tip)).setText(getString(R.string.withdraw_success_tip, BusOnlineApp.getAppConfig().getBalance_withdraw_deal_with_days()));

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing pending ticks first keeps a later resume from starting a second, parallel
		// countdown chain.
		countdownHandler.removeMessages(MSG_COUNTDOWN);
		countdownHandler.sendEmptyMessage(MSG_COUNTDOWN);
	}

	private void goToMyWallet() {
		Intent intent = new Intent(this, MyWalletActivity.class);
		intent.putExtra("need_refresh", true);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_left:
				goToMyWallet();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		if (countdownHandler != null) {
			// Drops pending ticks so that none runs after the activity is gone.
			countdownHandler.removeCallbacksAndMessages(null);
			countdownHandler = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		goToMyWallet();
		finish();
	}

	Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_COUNTDOWN:
					// Starting from 3, the ticks show 3, 2, 1 and 0 one second apart. The tick
					// that shows 0 drops secondsLeft to -1 and opens the wallet immediately.
					if (secondsLeft >= 0){
						timeView.setText(String.format(getString(R.string.withdraw_success_countdown), secondsLeft));
						secondsLeft--;
						if (secondsLeft >= 0) {
							countdownHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000L);
						} else {
							goToMyWallet();
						}
					}
					break;
				default:
					super.handleMessage(msg);
					break;
			}
		}
	};

}
