/*
 * One cash-back order held entirely as Strings, price and refund time included, so nothing numeric
 * is parsed or checked here and any field may be null.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class CashBackOrderInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String order_id;
	private String gift_name;
	private String actual_pay_price;
	private String refund_time;
	private String err_reason;

	public String getOrder_id() {
		return order_id;
	}

	public String getGift_name() {
		return gift_name;
	}

	public String getActual_pay_price() {
		return actual_pay_price;
	}

	public String getRefund_time() {
		return refund_time;
	}

	public String getErr_reason() {
		return err_reason;
	}
}
