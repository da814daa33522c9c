package com.quavivio.app.pay;

import java.io.Serializable;

/**
 * The wallet deduction inside a lottery draw reply: what is left of the balance (or beans) spent.
 */
public class GoomePayRsp implements Serializable {

    private static final long serialVersionUID = 1L;

    private long money_left;

    public long getMoney_left() {
        return money_left;
    }
}
