/*
 * Common base for the pay-result handlers that WXPayEntryActivity creates. It registers with the
 * request service on construction, passes the WeChat intent to the SDK, and provides loading and
 * toast helpers. Subclasses supply the view and the SDK request and response handling, and call
 * notifyFinish to ask the host to close. release unregisters the callback and drops the listener,
 * after which notifyFinish does nothing.
 */
package com.quavivio.app.bus.wxapi;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.widget.LoadingDialog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public abstract class BasePayHandler implements View.OnClickListener, RequestService.ResponseCallback {

    public interface PayFinishListener {
        public void onFinish();
    }

    private IWXAPI api;
    protected RequestService serviceManager;
    protected Context context;
    private PayFinishListener finishListener;
    protected LoadingDialog loadingDialog;
    protected View rootView;

    /**
     * The intent argument is not stored; later intents reach subclasses through handleNewIntent.
     */
    public BasePayHandler(Context context, Intent intent, PayFinishListener finishListener) {
        this.context = context;
        this.finishListener = finishListener;
        bindRequestService();
    }

    /**
     * Creates and registers a new API client on each call, then has the SDK parse the intent and
     * call the handler's onReq or onResp.
     */
    public void handleWxIntent(Intent intent, IWXAPIEventHandler handler) {
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        api.handleIntent(intent, handler);
    }

    public abstract View createView();
    protected abstract void handleNewIntent(Intent intent);
    public abstract void handleReq(BaseReq baseReq);
    public abstract void handleResp(BaseResp baseResp);
    public abstract void onBackPressed();

    /**
     * Replaces loadingDialog with a new instance on each call. Neither the back key nor an outside
     * tap cancels it, and any exception from setMessage is ignored.
     */
    public void showLoading(Context context, String desc) {
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setBackCancelable(false);
        loadingDialog.setTouchOutsideCancelable(false);
        try {
            loadingDialog.setMessage(desc);
        } catch (Exception e) {
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isDialogShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void release() {
        if (serviceManager != null) {
            serviceManager.unregisterCallback(this);
            serviceManager = null;
        }
        if (finishListener != null) {
            finishListener = null;
        }
    }

    public void showToast(Context context, int strId) {
        Toast.makeText(context, strId, Toast.LENGTH_SHORT).show();
    }

    public void showToastText(Context context, String str) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }

    protected void notifyFinish() {
        if (finishListener != null) {
            finishListener.onFinish();
        }
    }

    /**
     * The null check stops a second call from registering this callback twice.
     */
    protected void bindRequestService() {
        if (serviceManager == null) {
            serviceManager = RequestService.getInstance(context);
            serviceManager.registerCallback(this);
        }
    }

    public abstract void onActivityFinish();
}
