/*
 * pay passes the server's order straight to PayProcessor.start and adds no checks of its own.
 */
package com.quavivio.app.pay;

import android.app.Activity;

/**
 * PayProcessor under the name RechargeCooBalanceActivity uses.
 */
public class PayLauncher extends PayProcessor {

    public PayLauncher(Activity activity, int payType) {
        super(activity, payType);
    }

    public void pay(QuavivioPayRsp rsp) {
        start(rsp);
    }
}
