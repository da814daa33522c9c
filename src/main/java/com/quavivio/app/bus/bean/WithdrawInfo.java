/*
 * Mutable serializable record of username, cardnum, bankname and phone strings. Each has a getter
 * and setter with no checks, so any value, null included, is stored as given.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class WithdrawInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String username;
	private String cardnum;
	private String bankname;
	private String phone;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getCardnum() {
		return cardnum;
	}

	public void setCardnum(String cardnum) {
		this.cardnum = cardnum;
	}

	public String getBankname() {
		return bankname;
	}

	public void setBankname(String bankname) {
		this.bankname = bankname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
