/*
 * Collects the payee's name, bank card number, phone number and amount, checks them locally, and
 * submits a withdrawal through the shared RequestService, then opens the success screen. On
 * creation it requests balance-withdraw info and saved withdraw info. Their answers arrive in
 * callback, which matches each response's messageid to the id kept for that request and uses them
 * to fill the form, the minimum amount and the processing-days text. The card field's watchers
 * keep the digits in groups of four, and losing focus or tapping the bank name looks up the bank.
 * The bank name view's Boolean tag records whether a bank name was resolved, and submitWithdraw
 * refuses to send until it is true.
 */
package com.quavivio.app.bus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.BalanceWithdrawInfo;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.bean.WithdrawInfo;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.PrefUtils;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.widget.ClearEditView;
import com.quavivio.app.bus.widget.WalletNoticeDialog;

/**
 * Registered as a RequestService callback from onCreate until onDestroy, so it receives responses
 * only while the activity is alive.
 */
public class WithdrawDepositActivity extends ExActivity implements View.OnClickListener, RequestService.ResponseCallback {
	private static final String TAG = WithdrawDepositActivity.class.getSimpleName();

	/**
	 * Extra keys: the caller supplies the total balance, and the amount and card number are passed
	 * on to WithdrawDepositSuccessActivity.
	 */
	public static final String EXTRA_TOTAL_BALANCE = "total_balance";
	public static final String EXTRA_WITHDRAW_AMOUNT = "withdraw_amount";
	public static final String EXTRA_WITHDRAW_CARDNUM = "withdraw_cardnum";

	/**
	 * Preference flag that stays true until the first-tips dialog has been shown once.
	 */
	private static final String PREF_SHOW_FIRST_TIPS = "show_first_tips";

	private RequestService requestService;

	private long totalBalance = 0L;
	/**
	 * Holds the amount field's value in the units produced by AppUtils.yuanToFen. amountWatcher
	 * keeps it in sync with the field, and it is 0 while the field is empty.
	 */
	private long withdrawAmount = 0L;
	/**
	 * Lower bound for withdrawAmount, in the same units. onCreate overwrites it from app config,
	 * and the balance-info response overwrites it again.
	 */
	private int minWithdrawAmount = 20000;
	/**
	 * Processing-days text from the balance-info response. While it is empty, updateTotalView
	 * falls back to a string resource.
	 */
	private String dealWithDays = "";

	/**
	 * Ids that RequestService returns when each request is sent, or -1 before sending. callback
	 * compares them with response.messageid to route each response to the right branch.
	 */
	private int withdrawRequestId = -1;
	private int infoRequestId = -1;

	private ClearEditView nameEdit;
	private ClearEditView cardNumberEdit;
	private TextView bankNameView;
	private ClearEditView phoneEdit;
	private ClearEditView amountEdit;
	private TextView totalAmountView;

	private String cardNumber = "";
	private int balanceRequestId = -1;
	private int bankNameRequestId = -1;

	/**
	 * Field length before and after an edit, which the card watcher uses to tell deletions from
	 * insertions.
	 */
	private int cardNumberLengthBefore= 0;
	private int cardNumberLengthAfter = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_deposit);
		requestService = RequestService.getInstance(this);
		requestService.registerCallback(this);

		Intent intent = getIntent();
		if (null != intent) {
			totalBalance = intent.getLongExtra(EXTRA_TOTAL_BALANCE, 0L);
		}
		// The config value replaces the field default until the balance-info response supplies its
		// own minimum.
		minWithdrawAmount = BusOnlineApp.getAppConfig().getBalance_min_withdraw_amount();

		balanceRequestId = requestService.requestBalanceWithdrawInfo(hashCode());

		initViews();

		infoRequestId = requestService.requestWithdrawInfo(hashCode());
	}

	private void initViews() {
		findViewById(R.id.actionbar_left).setOnClickListener(this);
		((TextView)findViewById(R.id.actionbar_title)).setText(R.string.withdrawal_to_bank);

		amountEdit = (ClearEditView) findViewById(R.id.editTextAmount);
		amountEdit.addTextChangedListener(amountWatcher);

		nameEdit = (ClearEditView) findViewById(R.id.editTextName);
		cardNumberEdit = (ClearEditView) findViewById(R.id.editTextCardNumber);
		bankNameView = (TextView) findViewById(R.id.textViewBankName);
		phoneEdit = (ClearEditView) findViewById(R.id.editTextPhoneNumber);

		nameEdit.setRightIcon(getResources().getDrawable(R.drawable.icon_clear_text));
		phoneEdit.setRightIcon(getResources().getDrawable(R.drawable.icon_clear_text));
		amountEdit.setRightIcon(getResources().getDrawable(R.drawable.icon_clear_text));
		cardNumberEdit.setRightIcon(getResources().getDrawable(R.drawable.icon_clear_text));

		//卡号改变，点击查询银行名称
		bankNameView.setOnClickListener(this);

		totalAmountView = (TextView) findViewById(R.id.withdraw_amount_total);
		updateTotalView();

		findViewById(R.id.withdraw_all).setOnClickListener(this);
		findViewById(R.id.withdraw).setOnClickListener(this);

		//卡号输入四个空格格式
		cardNumberEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				String str = s.toString();
				// A trailing space is trimmed and the cursor is moved to the end, so the field
				// never ends in a separator.
				if (str.endsWith(" ")) // 判断最后的是不是空格，是去掉空格
				{
					String newStr = str.trim();
					cardNumberEdit.setText(newStr);
					cardNumberEdit.setSelection(newStr.length());
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				cardNumberLengthBefore = s != null ? s.length() : 0;
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				if (null != s)
				{
					cardNumberEdit.setTextColor(getResources().getColor(R.color.life_map_black));
					cardNumberLengthAfter = s.length();
					if (cardNumberLengthAfter < cardNumberLengthBefore)    //删除操作时只去掉首尾空格，不插入空格
					{
						String str = s.toString().trim();
						cardNumberEdit.setText(str);
						cardNumberEdit.setSelection(str.length());        //确保光标位置始终处于最右边 避免修改的时候 光标跑到正中间
					} else
					{
						StringBuffer sb = new StringBuffer(cardNumberEdit.getText().toString());
						int iStringBufferLength = sb.length();
						// The space goes before the last character at these lengths. For example,
						// typing the fifth digit of "12345" gives "1234 5", and reaching "1234
						// 56789" gives "1234 5678 9". The setText here runs the watcher again, but
						// the new lengths (6, 11, 16, 21) are not in the list, so no second space
						// is added.
						if (iStringBufferLength == 5 || iStringBufferLength == 10 || iStringBufferLength == 15 || iStringBufferLength == 20)
						{
							int index = sb.length() - 1;
							sb.insert(index, " ");
							cardNumberEdit.setText(sb);
							cardNumberEdit.setSelection(sb.length());
						}

					}
				}
			}
		});

		cardNumberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// Leaving the card field triggers the bank lookup.
				if (!hasFocus)
				{//失去焦点
					queryBankName();
				}
			}
		});
	}

	/**
	 * 查询银行名称
	 */
	private void queryBankName(){
		// The grouping spaces are stripped before the number is validated and before it is sent.
		// An invalid number turns the field red and sets the bank tag to false, so submitWithdraw
		// rejects it. A valid number sends a lookup whose answer callback handles.
		cardNumber = cardNumberEdit.getText().toString();
		cardNumber = cardNumber.replaceAll(" ", "");
		if (!AppUtils.isValidBankCard(cardNumber)){
			cardNumberEdit.setTextColor(getResources().getColor(R.color.red));
			bankNameView.setText("");
			bankNameView.setTag(false);
		}else{
			bankNameRequestId = requestService.requestBankName(hashCode(), cardNumber);
		}
	}

	private void updateTotalView() {
		// Once the server has supplied text it is kept, and otherwise the resource text is shown.
		if (TextUtils.isEmpty(dealWithDays)) {
			dealWithDays = getString(R.string.wallet_withdraw_text);
		}
		totalAmountView.setText(dealWithDays);
	}

	//输入金额限制，整数8位和两位小数
	private TextWatcher amountWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Runs on every edit and undoes an offending character by deleting the one just before
			// the cursor. Its own inserts and deletes run this watcher again.
			String tepm = amountEdit.getText().toString();
			int from = amountEdit.getSelectionStart();
			int nCounts = tepm.length();
			// A second decimal point is removed.
			if (tepm.indexOf(".") != tepm.lastIndexOf(".")) {
				amountEdit.getText().delete(from - 1, from);
				return;
			}
			int nIndexOfPoint = tepm.indexOf(".");
			// A leading point gets a zero in front of it, so ".5" becomes "0.5".
			if (nIndexOfPoint == 0) {
				amountEdit.getText().insert(0, "0");
				return;
			}
			if (nIndexOfPoint > 0)
			{// 有小数点
				if (from <= nIndexOfPoint)
				{// 如果光标在小数点左边，则整数位只能有8位
					if (nIndexOfPoint > 8)
					{
						amountEdit.getText().delete(from - 1, from);
					}
				}
				else
				{
					// After the point, a cursor four or more places past it, or more than two
					// decimals in total, rejects the character. For example, "12.345" has the
					// point at index 2 and length 6 > 5.
					if (from - nIndexOfPoint >= 4 || nCounts > nIndexOfPoint + 3)
					{// 两位小数位数
						amountEdit.getText().delete(from - 1, from);
					}
				}
			}
			else
			{// 无小数点，整数位只能有8位
				// Without a point, a ninth integer digit is rejected.
				if (nCounts > 8)
				{
					amountEdit.getText().delete(from - 1, from);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String tepm = amountEdit.getText().toString();
			if (tepm.length() > 0){
				// Parsed after the filtering in onTextChanged, so withdrawAmount matches what the
				// field shows.
				withdrawAmount = AppUtils.yuanToFen(tepm);
			}else{
				withdrawAmount = 0L;
			}
		}
	};

	private void showFirstTips(String tipsMsg) {
		// The flag is cleared before the dialog shows, so the tips appear only once while the
		// preference stays false. An empty message leaves the flag set for a later response.
		if (!TextUtils.isEmpty(tipsMsg) && PrefUtils.getBoolean(PREF_SHOW_FIRST_TIPS, true)) {
			PrefUtils.putBoolean(PREF_SHOW_FIRST_TIPS, false);
			showTipsDialog(tipsMsg);
		}
	}

	private void showTipsDialog(String tipsMsg) {
		WalletNoticeDialog dialog = new WalletNoticeDialog(this);
		// setCancelable(false) stops the back key and outside taps from closing the dialog.
		dialog.setCancelable(false);
		dialog.setContentText(tipsMsg);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_left:
				finish();
				break;

			case R.id.textViewBankName:
				queryBankName();
				break;

			case R.id.withdraw_all:
				// Fills the field with the whole balance to two decimals. setText runs
				// amountWatcher, which updates withdrawAmount.
				String amountStr = AppUtils.formatCentsLong(totalBalance, 2);
				amountEdit.setText(amountStr);
				amountEdit.setSelection(amountStr.length());
				break;

			case R.id.withdraw:
				submitWithdraw();

				break;
		}
	}

	private void submitWithdraw() {
		// Checks run in a fixed order and stop at the first failure with a toast: name, phone,
		// card number, resolved bank name, then an amount that is positive, at least
		// minWithdrawAmount and no more than totalBalance.
		String username = nameEdit.getText().toString();
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(this, R.string.name_error, Toast.LENGTH_SHORT).show();
		}else{

			String phone = phoneEdit.getText().toString();
			if (!AppUtils.isPhoneNumber(phone)){
				Toast.makeText(this, R.string.phone_number_error, Toast.LENGTH_SHORT).show();
			}else{
				cardNumber = cardNumberEdit.getText().toString();
				cardNumber = cardNumber.replaceAll(" ", "");
				if (!AppUtils.isValidBankCard(cardNumber)){
					Toast.makeText(this, R.string.card_number_error, Toast.LENGTH_SHORT).show();
				}else{
					String bankName = bankNameView.getText().toString();
					// A missing or false tag means the bank was not resolved for the current card,
					// so the card is reported as wrong.
					if (null == bankNameView.getTag() || !(Boolean)bankNameView.getTag()){
						Toast.makeText(this, R.string.card_number_error, Toast.LENGTH_SHORT).show();
					}else{
						if (withdrawAmount <= 0L){
							Toast.makeText(this, R.string.amount_error, Toast.LENGTH_SHORT).show();
						}else if (withdrawAmount < minWithdrawAmount) {
							Toast.makeText(this, getString(R.string.wallet_withdraw_hint, AppUtils.formatCentsLong(minWithdrawAmount, 2)), Toast.LENGTH_SHORT).show();
						}else if (withdrawAmount > totalBalance) {
							Toast.makeText(this, R.string.withdraw_deposit_more_than_total_amount, Toast.LENGTH_SHORT).show();
						}else {
							// The progress dialog stays up until callback gets the withdraw
							// response or the -551 error for this id.
							showProgressDialog(R.string.please_wait);
							WithdrawInfo withdrawInfo = new WithdrawInfo();
							withdrawInfo.setUsername(username);
							withdrawInfo.setCardnum(cardNumber);
							withdrawInfo.setBankname(bankName);
							withdrawInfo.setPhone(phone);
							withdrawRequestId = requestService.requestWithdraw(hashCode(), withdrawInfo, withdrawAmount);
						}
					}

				}
			}
		}

	}

	private void goToSuccess() {
		Intent intent = new Intent(this, WithdrawDepositSuccessActivity.class);
		// cardNumber holds the space-free number last read by queryBankName or submitWithdraw.
		intent.putExtra(EXTRA_WITHDRAW_CARDNUM, cardNumber);
		intent.putExtra(EXTRA_WITHDRAW_AMOUNT, withdrawAmount);
		startActivity(intent);
	}

	@Override
	public void callback(Response response) {
		if (null != response) {
			// -551 dismisses the progress dialog and shows the network error only for this
			// screen's own requests.
			if (response.errcode == -551 && (withdrawRequestId == response.messageid || infoRequestId == response.messageid
					|| balanceRequestId == response.messageid || bankNameRequestId == response.messageid)) {
				dismissProgressDialog();
				Toast.makeText(WithdrawDepositActivity.this, WithdrawDepositActivity.this.getResources().getString(R.string.withdraw_network_error), Toast.LENGTH_LONG).show();
			}else if (infoRequestId == response.messageid) {
				// Only non-empty fields overwrite the form. A saved bank name also sets the tag to
				// true, so the form can be submitted without a new lookup.
				if (response.success) {
					if (response.data != null && (response.data instanceof WithdrawInfo)){
						WithdrawInfo data = (WithdrawInfo)response.data;
						if (!TextUtils.isEmpty(data.getUsername())){
							nameEdit.setText(data.getUsername());
							nameEdit.setSelection(data.getUsername().length());
						}
						if (!TextUtils.isEmpty(data.getBankname())){
							bankNameView.setText(data.getBankname());
							bankNameView.setTag(true);
						}
						if (!TextUtils.isEmpty(data.getCardnum())){
							//卡号
							String cardnum = data.getCardnum();
							// Rebuilds the grouped display by putting a space before indices 4, 8,
							// 12, 16 and 20, so "1234567890123456" shows as "1234 5678 9012 3456".
							StringBuffer sb = new StringBuffer();
							if (!TextUtils.isEmpty(cardnum)){
								for (int i = 0; i < cardnum.length(); i++){
									if (i == 4 || i == 8 || i == 12 || i == 16 || i == 20){
										sb.append(" ");
									}
									sb.append(cardnum.charAt(i));
								}
							}
							cardNumberEdit.setText(sb);
							cardNumberEdit.setSelection(sb.length());
						}
						if (!TextUtils.isEmpty(data.getPhone())){
							phoneEdit.setText(data.getPhone());
						}

					}
				}
			} else if (withdrawRequestId == response.messageid && response.requestType == 1124) {
				// Withdraw answers must also carry requestType 1124. On success, response.data is
				// read as an Error whose code chooses the outcome: 10002 shows the
				// insufficient-balance text, 0 opens the success screen, and any other code shows
				// the server's message.
				dismissProgressDialog();
				if (response.success) {
					com.quavivio.app.bus.service.Error data = (com.quavivio.app.bus.service.Error) response.data;
					if (data.getCode() == 10002) {
						Toast.makeText(WithdrawDepositActivity.this, WithdrawDepositActivity.this.getResources().getString(R.string.withdraw_error_balance_insufficient), Toast.LENGTH_LONG).show();
					} else if (data.getCode() == 0) {
						goToSuccess();
					} else {
						Toast.makeText(WithdrawDepositActivity.this, data.getMsg(), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(WithdrawDepositActivity.this, WithdrawDepositActivity.this.getResources().getString(R.string.withdraw_network_error), Toast.LENGTH_LONG).show();
				}
			} else if (balanceRequestId == response.messageid) {
				if (response.success) {
					if (response.data != null && (response.data instanceof BalanceWithdrawInfo)) {
						BalanceWithdrawInfo withdrawInfo = (BalanceWithdrawInfo) response.data;
						// The server's minimum and processing-days text replace the config values,
						// and the first-tips dialog may show.
						minWithdrawAmount = withdrawInfo.getBalance_min_withdraw_amount();
						dealWithDays = withdrawInfo.getBalance_withdraw_deal_with_days();
						updateTotalView();
						showFirstTips(withdrawInfo.getFirst_tips());
					}
				}
			}else if (bankNameRequestId == response.messageid){
				// Starts from the error text and an unresolved state. Only a non-empty name in a
				// successful response marks the card as resolved. A failure with errcode 3900 and
				// a message shows that message instead, but still counts as unresolved.
				String bankName = getString(R.string.bank_auto_full_error);
				boolean isTagSuccess = false;
				if (response.success){
					String data = (String)response.data;
					if (!TextUtils.isEmpty(data)){
						bankName = data;
						isTagSuccess = true;
					}
				}else{
					if (response.errcode == 3900 && !TextUtils.isEmpty(response.msg)){
						bankName = response.msg;
					}
				}
				// The bank name and the card field both turn black on success or red on failure,
				// and the tag then gates submitWithdraw.
				bankNameView.setText(bankName);
				if (isTagSuccess){
					bankNameView.setTextColor(getResources().getColor(R.color.life_map_black));
					cardNumberEdit.setTextColor(getResources().getColor(R.color.life_map_black));
					bankNameView.setTag(true);
				}else{
					bankNameView.setTextColor(getResources().getColor(R.color.red));
					cardNumberEdit.setTextColor(getResources().getColor(R.color.red));
					bankNameView.setTag(false);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (requestService != null) {
			// Unregistering stops the shared service from delivering further responses to this
			// finished instance.
			requestService.unregisterCallback(this);
		}
		super.onDestroy();
	}
}
