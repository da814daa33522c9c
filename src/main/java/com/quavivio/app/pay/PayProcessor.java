package com.quavivio.app.pay;

import android.app.Activity;
import android.widget.Toast;

import com.quavivio.app.bus.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Hands an order made by the server to the pay app: payType 1 = WeChat. WeChat reports the result
 * to WXPayEntryActivity; a failure to get there is shown here and passed to the result listener.
 */
public class PayProcessor {

    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    protected final Activity activity;
    private final int payType;

    public PayProcessor(Activity activity, int payType) {
        this.activity = activity;
        this.payType = payType;
    }

    public void start(QuavivioPayRsp rsp) {
        if (rsp.getError() != null && rsp.getError().getCode() != 0) {
            fail(rsp.getError().getMsg());
            return;
        }
        // The app carries no Alipay SDK, only WeChat's.
        if (payType != 1) {
            fail(activity.getString(R.string.pay_platform_unsupported));
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(activity, WX_APP_ID, false);
        api.registerApp(WX_APP_ID);
        if (!api.isWXAppInstalled()) {
            fail(activity.getString(R.string.toast_wx_not_installed));
            return;
        }
        PayReq req = new PayReq();
        req.appId = WX_APP_ID;
        req.partnerId = rsp.getPartnerid();
        req.prepayId = rsp.getPrepayid();
        req.packageValue = rsp.getPackageValue();
        req.nonceStr = rsp.getNoncestr();
        req.timeStamp = rsp.getTimestamp();
        req.sign = rsp.getSign();
        if (!api.sendReq(req)) {
            fail(activity.getString(R.string.toast_launch_wx_fail));
        }
    }

    private void fail(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        PayManager.PayResultListener listener = PayManager.getInstance().getResultListener();
        if (listener != null) {
            listener.onPayResult(false, msg, -1);
        }
    }
}
