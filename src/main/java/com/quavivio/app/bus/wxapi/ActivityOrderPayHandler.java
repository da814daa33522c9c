/*
 * Handles the WeChat pay result for an activity order. A successful SDK response starts a server
 * query of the order status, and the reply to that query decides the outcome. A paid status shows
 * the success view, closes the launching activity, shows the fee and runs a countdown that ends in
 * openMyActivity. Other outcomes end with notifyFinish, most of them after a toast.
 */
package com.quavivio.app.bus.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.activity.MyActivityActivity;
import com.quavivio.app.bus.bean.ActOrderInfo;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.pay.OrderStatusRsp;
import com.quavivio.app.pay.PayManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class ActivityOrderPayHandler extends BasePayHandler {

    private ImageView imageViewStatus = null;
    private TextView textViewStatus = null;
    private TextView textViewCost = null;
    private TextView mTextViewToast = null;
    /**
     * The countdown shows 3, 2, 1 and 0 a second apart, then navigates right after showing 0.
     */
    private int mJumpSecond = 3;
    /**
     * Message id of the last order-status query; callback skips responses whose messageid differs.
     */
    private int mRequestId = -1;

    public ActivityOrderPayHandler(Context context, Intent intent, PayFinishListener finishListener) {
        super(context, intent, finishListener);
    }

    private void initViews() {
        imageViewStatus = (ImageView) rootView.findViewById(R.id.imageViewStatus);
        textViewStatus = (TextView) rootView.findViewById(R.id.textViewStatus);
        textViewCost = (TextView) rootView.findViewById(R.id.textViewCost);
        mTextViewToast = (TextView) rootView.findViewById(R.id.textViewToast);
        ((TextView) rootView.findViewById(R.id.actionbar_title)).setText("");
        rootView.findViewById(R.id.actionbar_left).setOnClickListener(this);
    }

    @Override
    public View createView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.activity_pay_status, null);
        initViews();
        return rootView;
    }

    /**
     * Maps the server's order status to the UI. Statuses 2, 6 and 7 each show their own toast, an
     * unlisted value shows nothing, and all of these then reach notifyFinish. Statuses 3, 4 and 5
     * share the success path, which returns early so the screen stays open for the countdown.
     */
    private void showStatus(int status) {
        switch (status) {
            case 2:
                showToast(context, R.string.order_not_pay);
                break;

            case 3:
            case 4:
            case 5: {
                ((TextView) rootView.findViewById(R.id.actionbar_title)).setText(R.string.payed_success);
                imageViewStatus.setImageResource(R.drawable.pay_success);
                textViewStatus.setText(R.string.payed_success);
                // Finishes the launching activity with RESULT_OK and clears the stored reference,
                // so onActivityFinish does not finish it again.
                Activity activity = PayManager.getInstance().getPayActivity();
                if (activity != null) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                    PayManager.getInstance().setPayActivity(null);
                }
                ActOrderInfo order = PayManager.getInstance().getOrderInfo();
                if (order != null) {
                    if (order.getPay() != null && order.getPay().getTotal_fee() > 0) {
                        textViewCost.setText(context.getString(R.string.order_fee) + AppUtils.formatMoneyLong(context, order.getPay().getTotal_fee(), 2));
                    }
                }
                countdownHandler.sendEmptyMessage(0);
                return;
            }
            case 6:
                showToast(context, R.string.order_cancelled);
                break;

            case 7:
                showToast(context, R.string.order_timeout);
                break;

            default:
                break;
        }
        notifyFinish();
    }


    @Override
    protected void handleNewIntent(Intent intent) {

    }

    @Override
    public void handleReq(BaseReq baseReq) {

    }

    @Override
    public void handleResp(BaseResp baseResp) {
        // Only pay responses are handled; other types are ignored and do not finish. Success does
        // not end the flow: it starts a server check, because the final state comes from the order
        // status.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            int errStrId = 0;
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    requestOrderStatus();
                    return;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    errStrId = R.string.wx_errcode_cancel;
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    errStrId = R.string.wx_errcode_deny;
                    break;
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    errStrId = R.string.wx_errcode_unsupported;
                    break;
                default:
            }
            // errStrId stays 0 for unlisted error codes, so those finish without a toast.
            if (errStrId > 0) {
                Toast.makeText(context, errStrId, Toast.LENGTH_SHORT).show();
            }
            notifyFinish();
        }
    }

    private Handler countdownHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Each tick shows the count, then decrements it. Reaching -1 navigates instead
                    // of rescheduling, so the chain stops by itself.
                    if (0 <= mJumpSecond) {
                        mTextViewToast.setText(context.getString(R.string.jump_decrease_time, mJumpSecond));
                        mJumpSecond--;// 时间倒计时
                        if (mJumpSecond < 0) {
                            openMyActivity();
                        } else {
                            countdownHandler.sendEmptyMessageDelayed(0, 1000);
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Opens the activity list when PayManager asks for it. Otherwise it sets a static flag so
     * MyActivityActivity refreshes. Either way it then finishes. The action bar's left button also
     * calls this, which skips the rest of the countdown.
     */
    private void openMyActivity() {
        if (PayManager.getInstance().shouldOpenMyActivity()) {
            context.startActivity(new Intent(context, MyActivityActivity.class));
        } else {
            MyActivityActivity.needRefresh = true;
        }
        notifyFinish();
    }

    private void finishWithSuccess() {
        Activity activity = PayManager.getInstance().getPayActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
            PayManager.getInstance().setPayActivity(null);
        }
        PayManager.getInstance().setPaySucceed(true);
        notifyFinish();
    }

    public void requestOrderStatus() {
        showLoading(context, context.getString(R.string.check_ing));
        // getOrderInfo() is used without a null check, so an order must already be stored in
        // PayManager.
        mRequestId = serviceManager.queryOrderStatus(hashCode(), PayManager.getInstance().getOrderNo(), PayManager.getInstance().getOrderInfo().getId());
    }

    @Override
    public void callback(Response response) {
        // Responses to other requests are skipped, and the loading dialog stays until the matching
        // response arrives.
        if (response.messageid == mRequestId) {
            dismissLoading();
            if (response.data != null && response.success && response.data instanceof OrderStatusRsp) {
                showOrderStatus((OrderStatusRsp) response.data);
                return;
            } else if (!response.success) {
                switch (response.errcode) {
                    case 3037: // 订单已过期
                        showToast(context, R.string.order_timeout);
                        notifyFinish();
                        return;
                    default:
                        break;
                }
            }
            // Reached when the request succeeded without an OrderStatusRsp, or failed with any
            // error code other than 3037. These cases go through status 3, the success path.
            showToast(context, R.string.payed_success);
            showStatus(3);
        }
    }

    private void showOrderStatus(OrderStatusRsp rsp) {
        if (rsp != null) {
            showStatus(rsp.getOrder_status());
        } else {
            showToast(context, R.string.wx_errcode_success);
            notifyFinish();
        }
    }

    /**
     * Left empty. WXPayEntryActivity.onBackPressed calls finish() after this, so back still closes
     * the screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left:
                openMyActivity();
                break;
            default:
                break;
        }
    }

    @Override
    protected void notifyFinish() {
        super.notifyFinish();
    }

    @Override
    public void release() {
        super.release();
        // Removing queued messages before nulling the handler stops any pending countdown tick
        // from running after release.
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
            countdownHandler = null;
        }
    }

    @Override
    public void onActivityFinish() {
        // Called from WXPayEntryActivity.finish(). Any exit from this screen, whatever the payment
        // outcome, closes the launching activity with RESULT_OK if it is still stored.
        Activity activity = PayManager.getInstance().getPayActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
            PayManager.getInstance().setPayActivity(null);
        }
    }
}
