/*
 * Lets the user type a recharge amount in yuan, choose WeChat or Alipay, and submit a recharge
 * order through the shared RequestService; the activity is registered as its callback in onCreate
 * and removed in onDestroy. The text watcher limits the input format, converts it to fen in
 * rechargeAmount and enables the button. When a response matches pendingRequestId and carries a
 * QuavivioPayRsp, the order details go into the PayManager singleton and a PayProcessor starts
 * payment. rechargeStarted and the "from" extra decide whether leaving reopens MyWalletActivity.
 */
package com.quavivio.app.bus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.pay.QuavivioPayRsp;
import com.quavivio.app.pay.IQuavivioPay;
import com.quavivio.app.pay.PayManager;
import com.quavivio.app.pay.PayProcessor;

public class RechargeBalanceActivity extends ExActivity implements
		View.OnClickListener, RequestService.ResponseCallback {
	/**
	 * Intent extra key; the value FROM_MY_WALLET makes leaving after a submit reopen the wallet,
	 * and is passed on to PayManager.
	 */
	public static final String EXTRA_FROM = "from";
	/**
	 * 我的钱包页面
	 */
	public static final String FROM_MY_WALLET = "from_my_wallet";

	private TextView actionbarTitle;
	private long totalBalance = 0; // 总余额
	/**
	 * Held in fen, produced by AppUtils.yuanToFen in afterTextChanged; set to 0 when the text is
	 * blank.
	 */
	private long rechargeAmount = 0; // 充值金额
	/**
	 * Set when a recharge request is sent; read by finishOrReturnToWallet.
	 */
	private boolean rechargeStarted = false;

	private EditText amountInput;
	private ImageView wxIcon, aliIcon;

	private TextView rechargeButton;

	private RequestService walletService;
	private String fromSource;
	/**
	 * -1 means no request in flight. It holds the id returned by requestRecharge until a response
	 * with that messageid, or a network error, resets it.
	 */
	private int pendingRequestId = -1;
	// 1 = WeChat, 2 = Alipay
	private int payType = 1, payChannel = 1;

	private TextWatcher amountWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Cuts the text to at most one dot, 8 integer digits and 2 decimals by deleting the
			// character just before the cursor, which is the one just typed. Edits made here fire
			// the watcher again.
			String orginalData = amountInput.getText().toString();

			int curPoint = amountInput.getSelectionStart();

			int len = orginalData.length();
			
			// 判断是否有多个小数点
			int tmp_index = orginalData.indexOf(".");
			int tmp_last_index = orginalData.lastIndexOf(".");

			// With two dots, for example "1.2." (first dot at 1, last at 3), the newest dot is
			// removed.
			if (tmp_index != tmp_last_index) {
				amountInput.getText().delete(curPoint - 1, curPoint);
				return;
			}

			int index = orginalData.indexOf(".");
			// ".5" becomes "0.5".
			if (index == 0) { // 首位点零
				amountInput.getText().insert(0, "0");
			} else if (index > 0) {
				// 小数点前的长度
				if (curPoint <= index) {
					// index is also the number of integer digits; for "123456789.5", index is 9,
					// so the ninth digit is dropped.
					if (index > 8) {
						amountInput.getText().delete(curPoint - 1, curPoint);
						return;
					}
				} else {
					// For "12.345" with the cursor at 6, 6 - 2 = 4 deletes "5". For "1.234" after
					// typing "2" at position 3, len 5 > 4 deletes that "2", giving "1.34".
					if ((curPoint - index) >= 4 || (len > (index + 3))) {
						// 小数点后两位后不能再输入
						amountInput.getText().delete(curPoint - 1, curPoint);
					}
				}
			} else if(index==-1&&len>8){
				// With no dot, a ninth digit is removed.
				amountInput.getText().delete(curPoint - 1, curPoint);
				return;
			}

		}
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
			// The button is enabled only for a non-blank amount and a supported chosen type, so
			// payType -1 always disables it.
			String input = amountInput.getText().toString();
			if (AppUtils.isBlankString(input)) {
				rechargeAmount = 0;
				rechargeButton.setEnabled(false);
			} else {
				rechargeAmount = AppUtils.yuanToFen(input);
				if (payType == 1
						&& AppUtils.hasWechatPaySupport()) {
					rechargeButton.setEnabled(true);
				} else if (payType == 2
						&& AppUtils.hasAlipaySupport()) {
					rechargeButton.setEnabled(true);
				} else {
					rechargeButton.setEnabled(false);
				}
			}
		}
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_balance);
		// Extras are loaded before initViews because it displays totalBalance.
		walletService = RequestService.getInstance(this);
		walletService.registerCallback(this);
		loadIntentExtras();
		initViews();
	}

	private void loadIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			totalBalance = intent.getLongExtra("total_balance", 0);
			fromSource = intent.getStringExtra(EXTRA_FROM);
		}
	}

	private void initViews() {
		TextView totalBalanceView = (TextView) findViewById(R.id.recharge_total_balance);
		totalBalanceView.setText(String.format(
				getString(R.string.withdraw_deposit_total),
				AppUtils.formatCentsLong(totalBalance, 2)));

		findContentById();
		findViewById(R.id.actionbar_left).setOnClickListener(this);
		actionbarTitle = (TextView) findViewById(R.id.actionbar_title);
		actionbarTitle.setText(R.string.recharge_balance);

		amountInput = (EditText) findViewById(R.id.recharge_amount);
		amountInput.addTextChangedListener(amountWatcher);
		amountInput.setTypeface(Typeface.createFromAsset(getAssets(),
				"goome.ttf"));
		// Touching empty space moves focus to the root layout and hides the keyboard. Returning
		// false lets the touch carry on.
		final LinearLayout rootLayout = (LinearLayout) findViewById(R.id.root_ll_layout);
		rootLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				rootLayout.setFocusable(true);
				rootLayout.setFocusableInTouchMode(true);
				rootLayout.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);
				return false;
			}
		});

		rechargeButton = (TextView) findViewById(R.id.textViewRecharge);
		rechargeButton.setOnClickListener(this);

		wxIcon = (ImageView) findViewById(R.id.imageViewWX);
		aliIcon = (ImageView) findViewById(R.id.imageViewAli);

		findViewById(R.id.layoutWX).setOnClickListener(this);
		// If WeChat is unavailable, its row is hidden and Alipay becomes the default. If Alipay is
		// also missing, the check below sets payType to -1, which selectPayChannel treats as
		// nothing selected.
		if (!AppUtils.hasWechatPaySupport()) {
			findViewById(R.id.layoutWX).setVisibility(View.GONE);
			if (payType == 1) {
				payType = 2;

			}
			findViewById(R.id.viewGridAli).setVisibility(View.GONE);
		}

		findViewById(R.id.layoutAli).setOnClickListener(this);
		if (!AppUtils.hasAlipaySupport()) {
			findViewById(R.id.layoutAli).setVisibility(View.GONE);
			if (payType == 2) {
				payType = -1;
			}
		}

		// The balance payment option is always hidden on this screen.
		findViewById(R.id.viewGridBalance).setVisibility(View.GONE);
		findViewById(R.id.layoutBalance).setVisibility(View.GONE);

		selectPayChannel(payType);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// The back key takes the same path as the action bar arrow.
		finishOrReturnToWallet();
		finish();
	}

	private void finishOrReturnToWallet() {
		// The wallet is reopened with need_refresh set only after a request was sent from the
		// wallet; otherwise the screen just closes.
		if (rechargeStarted && FROM_MY_WALLET.equals(fromSource)) {
			rechargeStarted = false;
			Intent intent = new Intent(this, MyWalletActivity.class);
			intent.putExtra("need_refresh", true);
			startActivity(intent);
			finish();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.actionbar_left:
			finishOrReturnToWallet();
			break;
		case R.id.layoutWX:
			selectPayChannel(1);
			break;
		case R.id.layoutAli:
			selectPayChannel(2);
			break;
		case R.id.textViewRecharge:

			if (rechargeButton.isEnabled()) {
				// A request still in flight (id > 0) blocks a second submit and shows the same
				// toast as invalid input.
				if (pendingRequestId > 0 || !canRecharge()) {
					Toast.makeText(this,
							getString(R.string.recharge_input_error),
							Toast.LENGTH_SHORT).show();
					return;
				}
				rechargeStarted = true;
				showProgressDialog();
				String ticket = BusOnlineApp.getUser().getTicket();
				// The request is tagged with this activity's hashCode and the current amount in
				// fen, payType and payChannel.
				pendingRequestId = walletService.requestRecharge(this.hashCode(),
						ticket, rechargeAmount, payType, payChannel, 0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Maps the type to a channel code (1 to 1, 2 to 6) and updates the icon selection. With a
	 * supported type and a zero amount, the button's enabled state is left unchanged.
	 */
	private void selectPayChannel(int channel) {
		payType = channel;
		if (channel == 1) {
			payChannel = 1;
			wxIcon.setSelected(true);
			aliIcon.setSelected(false);
			if (!AppUtils.hasWechatPaySupport()) {
				rechargeButton.setEnabled(false);
			} else {
				if (rechargeAmount > 0) {
					rechargeButton.setEnabled(true);
				}
			}
		} else if (channel == 2) {
			payChannel = 6;
			wxIcon.setSelected(false);
			aliIcon.setSelected(true);

			if (!AppUtils.hasAlipaySupport()) {
				rechargeButton.setEnabled(false);
			} else {
				if (rechargeAmount > 0) {
					rechargeButton.setEnabled(true);
				}
			}
		} else {
			rechargeButton.setEnabled(false);
		}
	}

	@Override
	protected void onDestroy() {
		if (walletService != null) {
			// Removes this activity from the shared service so it is not called after destruction.
			walletService.unregisterCallback(this);
		}
		super.onDestroy();
	}

	private boolean canRecharge() {
		String input = amountInput.getText().toString();
		// Input whose converted amount is not positive is rejected, even when the text is not
		// blank.
		return !AppUtils.isBlankString(input) && rechargeAmount > 0;
	}

	@Override
	public void callback(Response result) {
		if (result == null) {

		} else {
			// -551: network error
			if (result.errcode == -551) {
				// A network error clears the pending request whatever its messageid, so the user
				// can retry.
				pendingRequestId = -1;
				dismissProgressDialog();
				Toast.makeText(this,
						getString(R.string.withdraw_network_error),
						Toast.LENGTH_SHORT).show();
			} else {
				if (pendingRequestId != result.messageid) {
					// 忽略无效信息
				} else if (result.requestType == 1111) { // recharge request
					pendingRequestId = -1;
					dismissProgressDialog();
					// PayManager receives the origin, the amount in fen and the order id before
					// payProcessor.start. A screen opened from the wallet records that source;
					// otherwise this activity is set as the listener.
					if (result.success
							&& result.data instanceof QuavivioPayRsp) {
						QuavivioPayRsp rsp = (QuavivioPayRsp) result.data;
						PayProcessor payProcessor = new PayProcessor(this,payType);
						PayManager.getInstance().setOrderFrom(IQuavivioPay.ORDER_FROM.FROM_RECHARGE_BALANCE);
						PayManager.getInstance().setAmount(rechargeAmount);
						PayManager.getInstance().setOrderId(rsp.getOrder_id());
						if(FROM_MY_WALLET.equals(fromSource)){
							PayManager.getInstance().setFromSource(FROM_MY_WALLET);
						}else{
							PayManager.getInstance().setListener(this);
						}
						payProcessor.start(rsp);
					} else {
						Toast.makeText(this,
								getString(R.string.withdraw_network_error),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
}
