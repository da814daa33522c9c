package com.quavivio.app.pay;

import java.io.Serializable;

/**
 * The server's status of an order (queryOrderStatus). ActivityOrderPayHandler reads 2 = not paid,
 * 3 to 5 = paid, 6 = cancelled, 7 = timed out.
 */
public class OrderStatusRsp implements Serializable {

    private static final long serialVersionUID = 1L;

    private int order_status;

    public int getOrder_status() {
        return order_status;
    }
}
