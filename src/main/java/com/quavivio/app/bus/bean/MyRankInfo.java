/*
 * Serializable holder for one user's own ranking entry: position, score, a day count kept in keep,
 * a spur count and an attached Champion object. Every field is read and written through plain
 * getters and setters, with no checks or derived values between them.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class MyRankInfo implements Serializable{
	private static final long serialVersionUID = 15649465132121L;
	
	private int rank;
	private int score;
	private int keep; //连续关注天数
	private int spur_count;
	private Champion champion;
	
	public int getRank() {
		return rank;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public int getKeep() {
		return keep;
	}
	public void setKeep(int keep) {
		this.keep = keep;
	}
	public int getSpur_count() {
		return spur_count;
	}
	public void setSpur_count(int spur_count) {
		this.spur_count = spur_count;
	}
	public Champion getChampion() {
		return champion;
	}
	public void setChampion(Champion champion) {
		this.champion = champion;
	}
	
	
}
