/*
 * Handles WeChat's pay response for a recharge. It maps the error code to a toast and reports the
 * outcome to the listener held in PayManager. It then reopens the wallet or finishes the waiting
 * pay screen, and calls notifyFinish for every pay response. Every other callback from the base
 * class is left empty.
 */
package com.quavivio.app.bus.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.activity.MyWalletActivity;
import com.quavivio.app.bus.activity.RechargeBalanceActivity;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.pay.PayManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * WeChat's result for a wallet recharge (from the recharge screens or an H5 game). It has no
 * screen: it passes WeChat's code on and closes. The balance itself is only ever read back from
 * the server (the wallet is reopened with need_refresh).
 */
public class RechargePayHandler extends BasePayHandler {

    public RechargePayHandler(Context context, Intent intent, PayFinishListener finishListener) {
        super(context, intent, finishListener);
    }

    @Override
    public View createView() {
        return null;
    }

    @Override
    protected void handleNewIntent(Intent intent) {

    }

    @Override
    public void handleReq(BaseReq baseReq) {

    }

    @Override
    public void handleResp(BaseResp baseResp) {
        // A response that is not a pay result returns here, before notifyFinish.
        if (baseResp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return;
        }
        // 0 means no toast. An error code not listed below leaves it at 0, so no toast is shown
        // and the listener gets an empty message.
        int msgId = 0;
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                msgId = R.string.wx_errcode_success;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                msgId = R.string.wx_errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                msgId = R.string.wx_errcode_deny;
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                msgId = R.string.wx_errcode_unsupported;
                break;
            default:
        }
        boolean ok = baseResp.errCode == BaseResp.ErrCode.ERR_OK;
        String msg = msgId > 0 ? context.getString(msgId) : "";
        if (msgId > 0) {
            showToastText(context, msg);
        }
        PayManager.PayResultListener listener = PayManager.getInstance().getResultListener();
        if (listener != null) {
            // The raw WeChat error code is passed through as resultCode: 0 on success, -2 when the
            // user cancels.
            listener.onPayResult(ok, msg, baseResp.errCode);
        }
        if (ok) {
            // A recharge started from the wallet opens MyWalletActivity with the refresh flag, so
            // the balance is read again. Any other source, such as the H5 game, has its waiting
            // activity finished with RESULT_OK.
            if (RechargeBalanceActivity.FROM_MY_WALLET.equals(PayManager.getInstance().getFromSource())) {
                Intent intent = new Intent(context, MyWalletActivity.class);
                intent.putExtra(MyWalletActivity.NEED_REFRESH_EXTRA, true);
                context.startActivity(intent);
            } else {
                Activity activity = PayManager.getInstance().getPayActivity();
                if (activity != null) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                    // Clearing the reference stops a later response from finishing the same
                    // activity again.
                    PayManager.getInstance().setPayActivity(null);
                }
            }
        }
        notifyFinish();
    }

    @Override
    public void callback(Response response) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onActivityFinish() {

    }
}
