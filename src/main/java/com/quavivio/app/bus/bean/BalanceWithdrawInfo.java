/*
 * Serializable bean with withdrawal settings: a minimum amount, the processing days as text, and a
 * first tip string, each with a plain getter and setter.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class BalanceWithdrawInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Held as an int, so a fractional minimum amount cannot be stored here.
	 */
	private int balance_min_withdraw_amount;

	private String balance_withdraw_deal_with_days;

	private String first_tips;

	public int getBalance_min_withdraw_amount() {
		return balance_min_withdraw_amount;
	}

	public void setBalance_min_withdraw_amount(int balance_min_withdraw_amount) {
		this.balance_min_withdraw_amount = balance_min_withdraw_amount;
	}

	public String getBalance_withdraw_deal_with_days() {
		return balance_withdraw_deal_with_days;
	}

	public void setBalance_withdraw_deal_with_days(String balance_withdraw_deal_with_days) {
		this.balance_withdraw_deal_with_days = balance_withdraw_deal_with_days;
	}

	public String getFirst_tips() {
		return first_tips;
	}

	public void setFirst_tips(String first_tips) {
		this.first_tips = first_tips;
	}

}
