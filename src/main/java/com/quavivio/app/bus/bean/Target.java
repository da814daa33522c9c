package com.quavivio.app.bus.bean;

/**
 * The ranking entry of the user the list is about, with the share of users beaten.
 */
public class Target extends RankInfo {

	private String percentage;

	public String getPercentage() {
		return percentage;
	}
}
