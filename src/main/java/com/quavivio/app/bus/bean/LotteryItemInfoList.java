/*
 * Wraps a list of LotteryItemInfo entries. The getter returns the stored list itself, or null if
 * none was set.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class LotteryItemInfoList implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private ArrayList<LotteryItemInfo> lotteries;

	public ArrayList<LotteryItemInfo> getLotteries() {
		return lotteries;
	}

	public void setLotteries(ArrayList<LotteryItemInfo> lotteries) {
		this.lotteries = lotteries;
	}

}
