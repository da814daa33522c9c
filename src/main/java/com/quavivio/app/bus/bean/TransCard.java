/*
 * Serializable holder for a card's number, money amount and cancel date, each kept as the string
 * it was given, with no parsing or checks.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class TransCard implements Serializable{

	private static final long serialVersionUID = -3529060129213777655L;
	
	
	private String cardNo;
	private String cardMoney;
	private String cancelDate;
	
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	
	public String getCardNo() {
		return this.cardNo;
	}
	
	public void setCardMoney(String cardMoney) {
		this.cardMoney = cardMoney;
	}
	
	public String getCardMoney() {
		return this.cardMoney;
	}
	
	public void setCancelDate(String cancelDate) {
		this.cancelDate = cancelDate;
	}
	
	public String getCancelDate() {
		return this.cancelDate;
	}
	
}
