/*
 * Two long totals, each with a getter and a setter, so code holding an instance can change it in
 * place.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class BalanceInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private long balance;
	private long beans;

	public long getBalance() {
		return balance;
	}

	public void setBalance(long balance) {
		this.balance = balance;
	}

	public long getBeans() {
		return beans;
	}

	public void setBeans(long beans) {
		this.beans = beans;
	}
}
