/*
 * Wraps a list of GameItemInfo history entries with their Readpos, a check-in value and a Share.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GameHistories implements Serializable{
	private static final long serialVersionUID = 124454455651L;
	private Readpos readpos;
	
	private ArrayList<GameItemInfo> history;
	
	/**
	 *  签到
	 */
	private int today_checkin;
	
	private Share share;
	
	public Readpos getReadpos() {
		return readpos;
	}
	public void setReadpos(Readpos readpos) {
		this.readpos = readpos;
	}
	/**
	 * Returns the stored list as it is, or null when it was never set.
	 */
	public ArrayList<GameItemInfo> getHistory() {
		return history;
	}
	public void setHistory(ArrayList<GameItemInfo> history) {
		this.history = history;
	}
	
	public void setTodayCheckin(int today_checkin) {
		this.today_checkin = today_checkin;
	}
	
	public int getTodayCheckin() {
		return today_checkin;
	}
	
	public void setShare(Share share) {
		this.share = share;
	}
	
	public Share getShare() {
		return share;
	}
}
