package com.quavivio.app.pay;

/**
 * Payment constants shared by the screens that start a payment and by WXPayEntryActivity, which
 * picks its result handler by ORDER_FROM.
 */
public interface IQuavivioPay {

    /**
     * What the order being paid is for.
     */
    enum ORDER_FROM {
        FROM_ACTIVITY_ORDER,
        FROM_REDPACKET,
        FROM_RECHARGE_BALANCE,
        FROM_GAME_H5
    }
}
