/*
 * Shows the signed-in user's wallet balance and links to the history, recharge, withdraw and help
 * screens. onCreate registers this activity as a callback on the shared RequestService, builds the
 * views and sends a balance request with the user's ticket. The returned request id is kept so
 * that callback() acts only on replies to this screen's latest request. A successful reply stores
 * the BalanceInfo that the recharge and withdraw buttons later pass on. onResume asks for the
 * balance again when the current intent carries the refresh extra, and onDestroy unregisters the
 * callback.
 */
package com.quavivio.app.bus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.BalanceInfo;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;

/**
 * Description:我的钱包
 */

public class MyWalletActivity extends ExActivity implements View.OnClickListener, RequestService.ResponseCallback {
    private static final String TAG = MyWalletActivity.class.getSimpleName();
    /**
     * Boolean extra checked in onResume; when it is true, the balance is requested again.
     */
    public static final String NEED_REFRESH_EXTRA = "need_refresh";

    private TextView titleView;
    private TextView rightActionView;
    private TextView balanceView;
    private TextView helpView;

    private RequestService dataService;
    private String ticket;
    /**
     * Id returned by requestBalance; callback() compares it with Response.messageid so that
     * replies to other requests on the shared service are ignored.
     */
    private int requestId;

    /**
     * Stays null until a successful balance reply arrives; the withdraw and recharge handlers read
     * the balance from it.
     */
    private BalanceInfo balanceInfo;
    private boolean needRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);

        dataService = RequestService.getInstance(this);
        // Registered before the first request is sent; onDestroy removes the registration.
        dataService.registerCallback(this);

        initViews();
        loadBalance();
    }

    private void initViews() {
        findContentById();

        findViewById(R.id.actionbar_left).setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.actionbar_title);
        String walletName = BusOnlineApp.getAppConfig().getQuavivio_wallet_name();
        // Falls back to the built-in wallet title when the configured name is null or empty.
        titleView.setText(TextUtils.isEmpty(walletName) ? getString(R.string.my_wallet) : walletName);

        rightActionView = (TextView) findViewById(R.id.actionbar_right);
        // The size is applied in raw pixels because getDimensionPixelSize has already converted
        // the dimension resource to pixels.
        rightActionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize
                (R.dimen.text_m));
        rightActionView.setVisibility(View.VISIBLE);
        rightActionView.setText(R.string.wallet_history);
        rightActionView.setOnClickListener(this);

        balanceView = (TextView) findViewById(R.id.wallet_balance);

        TextView withdrawView = (TextView) findViewById(R.id.wallet_withdraw);
        withdrawView.setOnClickListener(this);
        TextView rechargeView = (TextView) findViewById(R.id.wallet_recharge);
        rechargeView.setOnClickListener(this);
        // The recharge button is shown only when the config flag equals 1; any other value hides
        // it.
        if (BusOnlineApp.getAppConfig().getRecharge_show_onoff() == 1) {//显示
            rechargeView.setVisibility(View.VISIBLE);
        } else {
            rechargeView.setVisibility(View.GONE);
        }

        helpView = (TextView) findViewById(R.id.wallet_transaction_help);
        helpView.setOnClickListener(this);
    }

    /**
     * Each call overwrites requestId, so only the reply to the most recent balance request is
     * rendered.
     */
    private void loadBalance() {
        showContentLoading();
        ticket = BusOnlineApp.getUser().getTicket();
        requestId = dataService.requestBalance(hashCode(), ticket);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent() in onResume would keep returning the intent that first
        // started the activity, and a later refresh extra would never be seen.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        if (intent != null) {
            // Reassigned on every resume from the current intent; it is false when the extra is
            // absent.
            needRefresh = intent.getBooleanExtra(NEED_REFRESH_EXTRA, false);
        }
        // When the activity is first started with the extra set to true, this runs right after the
        // request made in onCreate, and requestId then holds the id of the second request.
        if (needRefresh) {
            loadBalance();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left:
                finish();
                break;
            case R.id.actionbar_right:
                Intent intent = new Intent(this, TransactionRecordsActivity.class);
                startActivity(intent);
                break;
            case R.id.wallet_recharge:
                openRecharge();
                break;
            case R.id.wallet_withdraw:
                Intent i = new Intent(this, WithdrawDepositActivity.class);
                i.putExtra("total_balance", balanceInfo.getBalance());
                startActivity(i);
                break;
            case R.id.wallet_transaction_help:
                openHelp();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (dataService != null) {
            dataService.unregisterCallback(this);
        }
    }

    @Override
    public void callback(Response rsp) {
        // A -551 reply to this request shows the network error page. A 1107 reply to this request
        // shows the balance only when it succeeded and carries BalanceInfo data; otherwise it
        // shows the same error page.
        if (rsp != null) {
            // Error code -551 shows the error page only for the response to this screen's own
            // request.
            if (rsp.errcode == -551 && requestId == rsp.messageid) {
                showContentError(R.drawable.net_error, getResources().getString(R.string.network_error));
            } else if (requestId == rsp.messageid && rsp.requestType == 1107) {
                if (rsp.data != null && rsp.success && rsp.data instanceof BalanceInfo) {
                    balanceInfo = (BalanceInfo) rsp.data;
                    // The balance goes through AppUtils.formatCentsLong with 2 digits and is
                    // prefixed with the money unit string.
                    balanceView.setText(getResources().getString(R.string.money_unit) + AppUtils.formatCentsLong
                            (balanceInfo.getBalance(), 2));
                    showContent();
                } else {
                    showContentError(R.drawable.net_error, getResources().getString(R.string.network_error));
                }
            }
        }
    }

    private void openHelp() {
        // Opens the configured help URL, tagged with "from_my_wallet" as the source.
        AppUtils.openAdver(MyWalletActivity.this, BusOnlineApp.getAppConfig().getRedpacket_pack_help_url(), "from_my_wallet");
    }

    private void openRecharge() {
        Intent i = new Intent(this, RechargeBalanceActivity.class);
        i.putExtra("total_balance", balanceInfo.getBalance());
        i.putExtra("from", "from_my_wallet");
        startActivity(i);
    }


}
