/*
 * Screen for entering an amount and paying it in through one of three methods, listed in the
 * pay-type comment as WeChat, Alipay and pocket balance. Typed text is parsed as a long. The
 * watcher shows it through formatAmount(value, 2) and enables the pay button according to the
 * selected method and the balance. The pay button sends CoinService.recharge and keeps the
 * returned request id. callback accepts only the response with that message id and request type
 * 1111. A balance payment then goes straight to MyWalletActivity, while the other methods hand the
 * returned QuavivioPayRsp to PayLauncher after configuring PayManager. The activity registers as
 * CoinService listener in onCreate and unregisters in onDestroy.
 */
package com.quavivio.app.bus.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.service.CoinService;
import com.quavivio.app.bus.util.CommonUtils;
import com.quavivio.app.bus.widget.LoadingDialog;
import com.quavivio.app.pay.QuavivioPayRsp;
import com.quavivio.app.pay.IQuavivioPay;
import com.quavivio.app.pay.PayLauncher;
import com.quavivio.app.pay.PayManager;

public class RechargeCooBalanceActivity extends ExActivity implements View.OnClickListener,
        CoinService.CoinServiceListener {
    /**
     * Read from the "total_balance" extra in the same unit as amount; both are formatted with two
     * decimals, and they are compared directly.
     */
    private long totalBalance = 0;
    private String fromSource;
    public static final String EXTRA_FROM = "from";
    public static final String VALUE_FROM_MY_WALLET = "from_my_wallet";
    private TextView totalBalanceText;
    private EditText amountInput;
    /**
     * Parsed from the input on each edit and reset to 0 when the field is blank.
     */
    private long amount = 0;
    private TextView rechargeButton;
    private TextView balanceText;
    private ImageView wxIcon;
    private ImageView aliIcon;
    private ImageView balanceIcon;

    private LoadingDialog loadingDialog;
    private CoinService coinService;
    /**
     * Set when a recharge request is sent. exitPage uses it to reopen MyWalletActivity with
     * need_refresh when the screen was opened from the wallet.
     */
    private boolean rechargePending = false;
    /**
     * -1 means no request is outstanding. Any value above 0 blocks a second recharge until a -551
     * error or the matching 1111 response resets it.
     */
    private int requestId = -1;

    // 1: 微信, 2: 支付宝, 3: 口袋余额, -1: 无
    private int payType = 1;
    /**
     * Derived from payType in selectPayType: type 1 maps to channel 1, type 2 to 6, and type 3 to
     * 0.
     */
    private int payChannel = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_coin_balance);
        coinService = CoinService.getInstance(this);
        coinService.addListener(this);
        readIntentExtras();
        initViews();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            totalBalance = intent.getLongExtra("total_balance", 0);
            fromSource = intent.getStringExtra(EXTRA_FROM);
        }
    }

    private void initViews() {
        totalBalanceText = (TextView) findViewById(R.id.recharge_total_balance);
        findContentById();
        findViewById(R.id.actionbar_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.recharge_coo_balance);

        amountInput = (EditText) findViewById(R.id.recharge_amount);
        amountInput.addTextChangedListener(amountWatcher);
        Typeface face = Typeface.createFromAsset(getAssets(), "goome.ttf");
        amountInput.setTypeface(face);
        rechargeButton = (TextView) findViewById(R.id.textViewRecharge);
        rechargeButton.setOnClickListener(this);

        findViewById(R.id.layoutWX).setOnClickListener(this);
        // The three checks run in this order, so the default method cascades past disabled ones.
        // Example: with WeChat and Alipay both disabled, payType goes from 1 to 2 to 3; if balance
        // is disabled too, it ends at -1 and selectPayType disables the button.
        if (!CommonUtils.isWxPayEnabled()) {
            findViewById(R.id.layoutWX).setVisibility(View.GONE);
            if (payType == 1) {
                payType = 2;
            }
            findViewById(R.id.viewGridAli).setVisibility(View.GONE);
        }

        findViewById(R.id.layoutAli).setOnClickListener(this);
        if (!CommonUtils.isAliPayEnabled()) {
            findViewById(R.id.layoutAli).setVisibility(View.GONE);
            if (payType == 2) {
                payType = 3;
            }
            findViewById(R.id.viewGridBalance).setVisibility(View.GONE);
        }

        findViewById(R.id.layoutBalance).setOnClickListener(this);
        if (!CommonUtils.isBalancePayEnabled()) {
            findViewById(R.id.layoutBalance).setVisibility(View.GONE);
            if (payType == 3) {
                payType = -1;
            }
        }
        
        balanceText = (TextView) findViewById(R.id.textViewBalance);
        wxIcon = (ImageView) findViewById(R.id.imageViewWX);
        aliIcon = (ImageView) findViewById(R.id.imageViewAli);
        balanceIcon = (ImageView) findViewById(R.id.imageViewBalance);
        // Must come after the icons are looked up, because selectPayType changes their selected
        // state.
        balanceText.setText(getString(R.string.pay_type_pocket_balance, CommonUtils.formatAmount(totalBalance, 2)));
        selectPayType(payType);

        totalBalanceText.setText(getString(R.string.will_pay, "0"));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Updates only the "will pay" label; amount and the button state are handled in
            // afterTextChanged.
            String inputAmount = amountInput.getText().toString();
            if (!TextUtils.isEmpty(inputAmount)) {
                String amount_yuan = CommonUtils.formatAmount(Long.parseLong(inputAmount), 2);
                String t = RechargeCooBalanceActivity.this.getString(R.string.will_pay, amount_yuan);
                totalBalanceText.setText(t);
            } else {
                totalBalanceText.setText(getString(R.string.will_pay, "0"));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            String amountStr = amountInput.getText().toString();
            if (CommonUtils.isBlank(amountStr)) {
                amount = 0;
                rechargeButton.setEnabled(false);
                balanceText.setTextColor(getResources().getColor(R.color.color_text_h));
            } else {
                // Amounts above the balance turn the balance label to color_text_l. Only the
                // balance method also needs amount <= totalBalance to enable the button. Example:
                // balance 500, amount 800 enables the button for WeChat but not for balance.
                amount = Long.parseLong(amountStr);
                    if (amount > totalBalance) {
                    balanceText.setTextColor(getResources().getColor(R.color.color_text_l));
                } else {
                    balanceText.setTextColor(getResources().getColor(R.color.color_text_h));
                }

                if (payType == 1 && CommonUtils.isWxPayEnabled()) { // 微信
                    rechargeButton.setEnabled(true);
                } else if (amount <= totalBalance && payType == 3
                        && CommonUtils.isBalancePayEnabled()) {
                    rechargeButton.setEnabled(true);
                } else if (payType == 2 && CommonUtils.isAliPayEnabled()) { // 支付宝
                    rechargeButton.setEnabled(true);
                } else {
                    rechargeButton.setEnabled(false);
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        exitPage();
        finish();
    }

    private void exitPage() {
        // Returning after a sent recharge from the wallet opens MyWalletActivity with
        // need_refresh; otherwise the screen just closes.
        if (rechargePending && VALUE_FROM_MY_WALLET.equals(fromSource)) {
            rechargePending = false;
            Intent intent = new Intent(this, MyWalletActivity.class);
            intent.putExtra("need_refresh", true);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left:
                exitPage();
                break;
            case R.id.layoutBalance:
                // The balance method can only be picked while the balance covers the current
                // amount; with balance 500 and amount 800 the tap is ignored.
                if (totalBalance >= amount) {
                    selectPayType(3);
                }
                break;
            case R.id.layoutWX: // 选择微信支付
                selectPayType(1);
                break;
            case R.id.layoutAli: // 选择支付宝支付
                selectPayType(2);
                break;
            case R.id.textViewRecharge: // 支付按钮
                if (rechargeButton.isEnabled()) {
                    // Rejects the tap while a request is outstanding or the amount is blank or 0.
                    if (requestId > 0 || !canRecharge()) {
                        Toast.makeText(this, getString(R.string.recharge_input_error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    rechargePending = true;
                    showLoadingDialog();
                    String ticket = BusOnlineApp.getUser().getTicket();
                    // The returned id is matched against response.messageid in callback;
                    // hashCode() is passed as the first argument.
                    requestId = coinService.recharge(hashCode(), ticket, amount, payType, payChannel, 1);
                }
                break;
        }
    }

    /**
     * Sets payChannel and the icon selection for the chosen type. The button is enabled only when
     * that method is enabled and amount is above 0; it is left unchanged when amount is 0, and it
     * is always disabled for -1.
     */
    private void selectPayType(int type) {
        payType = type;
        if (payType == 1) { // 微信
            payChannel = 1;
            wxIcon.setSelected(true);
            aliIcon.setSelected(false);
            balanceIcon.setSelected(false);
            if (!CommonUtils.isWxPayEnabled()) {
                rechargeButton.setEnabled(false);
            } else if (amount > 0) {
                rechargeButton.setEnabled(true);
            }
        } else if (payType == 2) { // 支付宝
            payChannel = 6;
            wxIcon.setSelected(false);
            aliIcon.setSelected(true);
            balanceIcon.setSelected(false);
            if (!CommonUtils.isAliPayEnabled()) {
                rechargeButton.setEnabled(false);
            } else if (amount > 0) {
                rechargeButton.setEnabled(true);
            }
        } else if (payType == 3) { // 口袋余额 payChannel为0
            payChannel = 0;
            wxIcon.setSelected(false);
            aliIcon.setSelected(false);
            balanceIcon.setSelected(true);
            if (!CommonUtils.isBalancePayEnabled()) {
                rechargeButton.setEnabled(false);
            } else if (amount > 0) {
                rechargeButton.setEnabled(true);
            }
        } else {
            rechargeButton.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        if (coinService != null) {
            coinService.removeListener(this);
        }
        super.onDestroy();
    }

    private boolean canRecharge() {
        // Checks both the raw text and the parsed amount, so an empty field or a value of 0 fails.
        return !CommonUtils.isBlank(amountInput.getText().toString()) && amount > 0;
    }

    @Override
    public void callback(Response response) {
        if (null == response) {
            return;
        }
        // Code -551 is handled before the message-id check, so it clears any outstanding request
        // and dialog.
        if (response.errcode == -551) {
            dismissLoadingDialog();
            requestId = -1;
            Toast.makeText(this, getString(R.string.withdraw_network_error), Toast.LENGTH_SHORT).show();
            return;
        }

        // Responses for other requests, or for other request types, are ignored.
        if (requestId == response.messageid) {
            if (response.requestType == 1111) {
                dismissLoadingDialog();
                requestId = -1;
                if (response.success) {
                    // A balance payment completes with this response alone, so no payment SDK is
                    // launched.
                    if (payType == 3) { // 余额支付，不需要走SDK支付，直接支持成功
                        Toast.makeText(this, getString(R.string.payed_success), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(this, MyWalletActivity.class);
                        intent.putExtra("need_refresh", true);
                        startActivity(intent);
                        finish();
                    } else {
                        if (null != response.data && response.data instanceof QuavivioPayRsp) {
                            QuavivioPayRsp rsp = (QuavivioPayRsp) response.data;
                            PayLauncher launcher = new PayLauncher(this, payType);
                            // PayManager is configured before launcher.pay: the order source,
                            // amount and order id are set, plus either the wallet origin or this
                            // activity, depending on where the screen was opened from.
                            PayManager.getInstance().setOrderFrom(IQuavivioPay.ORDER_FROM.FROM_RECHARGE_BALANCE);
                            PayManager.getInstance().setAmount(amount);
                            PayManager.getInstance().setOrderId(rsp.getOrder_id());
                            if (VALUE_FROM_MY_WALLET.equals(fromSource)) {
                                PayManager.getInstance().setFrom(VALUE_FROM_MY_WALLET);
                            } else {
                                PayManager.getInstance().setFromActivity(this);
                            }
                            launcher.pay(rsp);
                        }
                    }
                } else {
                    Toast.makeText(this, getString(R.string.withdraw_network_error), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        // Back and outside touches cannot cancel this dialog, so it stays until callback dismisses
        // it.
        loadingDialog.setBackCancelable(false);
        loadingDialog.setTouchOutsideCancelable(false);
        try {
            loadingDialog.setMessage(getString(R.string.please_wait));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isDialogShowing()) {
            loadingDialog.dismiss();
        }
    }
}
