/*
 * An order id plus a nested Pay record with the payment order's id, total fee and creation time.
 * Nothing here sets the fields, so they stay 0 or null until something fills them from outside the
 * class.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class ActOrderInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private Pay pay;

	/**
	 * The payment part of an order; MyActivity uses it too.
	 */
	public static class Pay implements Serializable {

		private static final long serialVersionUID = 1L;

		private long order_id;
		private int total_fee;
		private long pay_order_create_time;

		public long getOrder_id() {
			return order_id;
		}

		public int getTotal_fee() {
			return total_fee;
		}

		public long getPay_order_create_time() {
			return pay_order_create_time;
		}
	}

	public Pay getPay() {
		return pay;
	}

	public long getId() {
		return id;
	}
}
