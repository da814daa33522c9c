/*
 * Holds five tab bar labels as strings, one per tab, with plain getters and setters. It declares
 * no serialVersionUID, so Java serialization derives one from the class structure, and any change
 * to the fields changes that value.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class TabBarName implements Serializable {

	private String transfer;
	private String traffic;
	private String community;
	private String gift;
	private String mine;
	
	public String getCommunity() {
		return community;
	}
	public void setCommunity(String community) {
		this.community = community;
	}
	public String getGift() {
		return gift;
	}
	public void setGift(String gift) {
		this.gift = gift;
	}
	public String getMine() {
		return mine;
	}
	public void setMine(String mine) {
		this.mine = mine;
	}
	public String getTraffic() {
		return traffic;
	}
	public void setTraffic(String traffic) {
		this.traffic = traffic;
	}
	public String getTransfer() {
		return transfer;
	}
	public void setTransfer(String transfer) {
		this.transfer = transfer;
	}
	
	
}
