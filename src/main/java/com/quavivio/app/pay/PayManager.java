package com.quavivio.app.pay;

import android.app.Activity;

import com.quavivio.app.bus.bean.ActOrderInfo;
import com.quavivio.app.redpacket.util.RedPacketInfo;

/**
 * Holds the one order being paid, from the screen that starts the payment until WeChat reports
 * back to WXPayEntryActivity (a separate activity, so the state lives here).
 */
public class PayManager {

    public interface PayResultListener {
        void onPayResult(boolean isSuccess, String msg, int resultCode);
    }

    private static PayManager instance;

    private IQuavivioPay.ORDER_FROM orderFrom;
    private long amount;
    private String orderId;
    private String fromSource;
    private Activity payActivity;
    private PayResultListener resultListener;
    private RedPacketInfo redPacketInfo;
    private ActOrderInfo orderInfo;
    private boolean paySucceed;

    public static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    /**
     * Every payment starts here, so the rest of the previous order is dropped.
     */
    public void setOrderFrom(IQuavivioPay.ORDER_FROM orderFrom) {
        this.orderFrom = orderFrom;
        amount = 0;
        orderId = null;
        fromSource = null;
        payActivity = null;
        resultListener = null;
        redPacketInfo = null;
        paySucceed = false;
    }

    public IQuavivioPay.ORDER_FROM getPayFrom() {
        return orderFrom;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderNo() {
        return orderId;
    }

    /**
     * The screen the payment was started from (e.g. RechargeBalanceActivity.FROM_MY_WALLET).
     */
    public void setFromSource(String fromSource) {
        this.fromSource = fromSource;
    }

    public void setFrom(String fromSource) {
        setFromSource(fromSource);
    }

    public String getFromSource() {
        return fromSource;
    }

    /**
     * The screen that waits for the payment; it is finished with RESULT_OK once WeChat reports
     * the payment.
     */
    public void setPayActivity(Activity payActivity) {
        this.payActivity = payActivity;
    }

    public void setListener(Activity payActivity) {
        setPayActivity(payActivity);
    }

    public void setFromActivity(Activity payActivity) {
        setPayActivity(payActivity);
    }

    public Activity getPayActivity() {
        return payActivity;
    }

    public void setResultListener(PayResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public PayResultListener getResultListener() {
        return resultListener;
    }

    public void setRedPacketInfo(RedPacketInfo redPacketInfo) {
        this.redPacketInfo = redPacketInfo;
    }

    public RedPacketInfo getRedPacketInfo() {
        return redPacketInfo;
    }

    /**
     * The event order being paid. Nothing in this tree starts an event-order payment, so it stays
     * null.
     */
    public ActOrderInfo getOrderInfo() {
        return orderInfo;
    }

    /**
     * After an event order is paid, "my activities" is opened unless the payment came from a
     * screen that recorded itself as the source (that screen is still open and only refreshes).
     */
    public boolean shouldOpenMyActivity() {
        return fromSource == null;
    }

    public void setPaySucceed(boolean paySucceed) {
        this.paySucceed = paySucceed;
    }
}
