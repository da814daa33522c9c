/*
 * Handles WeChat's pay response for a red packet. On success it broadcasts the RedPacketInfo
 * stored in PayManager and finishes the pay activity. On cancel, denial or an unsupported request
 * it toasts the reason. Every pay response ends in notifyFinish, and the remaining base-class
 * callbacks do nothing.
 */
package com.quavivio.app.bus.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.pay.PayManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * WeChat's result for a red packet made by CreateRedPacketActivity. It has no screen. When WeChat
 * reports the packet paid, the packet goes to CommunityAddTopicActivity by broadcast and the
 * create screen is closed.
 */
public class RedPacketPayHandler extends BasePayHandler {

    /**
     * A receiver must register for this action to get the paid packet, which EXTRA_REDPACKET_DATA
     * carries.
     */
    public static final String ACTION_REDPACKET_PAYED = "com.quavivio.app.redpacket.REDPACKET_PAYED_ACTION";
    public static final String EXTRA_REDPACKET_DATA = "redpacket_data";

    public RedPacketPayHandler(Context context, Intent intent, PayFinishListener finishListener) {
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
        // A response that is not a pay result returns before notifyFinish.
        if (baseResp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return;
        }
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK: {
                Intent payed = new Intent(ACTION_REDPACKET_PAYED);
                // Setting the package limits the broadcast to this app's own receivers.
                payed.setPackage(context.getPackageName());
                // CreateRedPacketActivity stored this info from the server's 1100 reply before
                // WeChat was opened; it is null if that reply had no redpacket.
                payed.putExtra(EXTRA_REDPACKET_DATA, PayManager.getInstance().getRedPacketInfo());
                context.sendBroadcast(payed);
                Activity activity = PayManager.getInstance().getPayActivity();
                if (activity != null) {
                    activity.finish();
                    PayManager.getInstance().setPayActivity(null);
                }
                break;
            }
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                showToast(context, R.string.wx_errcode_cancel);
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                showToast(context, R.string.wx_errcode_deny);
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                showToast(context, R.string.wx_errcode_unsupported);
                break;
            // Any other error code gets no toast but still reaches notifyFinish, and the create
            // screen stays open.
            default:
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
