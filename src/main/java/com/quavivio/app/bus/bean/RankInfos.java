/*
 * Serializable ranking page: the RankInfo list together with a Readpos paging position, a Target,
 * a date string and a Share object. Each is kept as a separate field with its own getter and
 * setter, and nothing links one field to another.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class RankInfos implements Serializable{
	private static final long serialVersionUID = 965555586961L;
	private ArrayList<RankInfo> rankinglist;
	private Readpos readpos;
	private Target target;
	/**
	 * Held as a raw string; no parsing or formatting happens here.
	 */
	private String date;
	private Share share;
	
	public Readpos getReadpos() {
		return readpos;
	}
	public void setReadpos(Readpos readpos) {
		this.readpos = readpos;
	}
	public ArrayList<RankInfo> getRankinglist() {
		return rankinglist;
	}
	public void setRankinglist(ArrayList<RankInfo> rankinglist) {
		this.rankinglist = rankinglist;
	}
	public void setTarget(Target target) {
		this.target = target;
	}
	public Target getTarget() {
		return target;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setShare(Share share) {
		this.share = share;
	}
	public Share getShare() {
		return share;
	}
	
}
