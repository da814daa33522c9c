/*
 * Plain holder for one history entry: a time value, a holiday flag, and game results such as rank,
 * score, champion, keep, spur count and liked, each with a getter and setter.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class GameItemInfo implements Serializable{
	private static final long serialVersionUID = 85454558621L;
	private long time;
	private int holiday;
	
	// game info
	private int rank;
	private int score;
	/**
	 * A separate bean, null until set.
	 */
	private Champion champion;
	private int keep;
	private int spur_count;
	private int liked;
	
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public int getHoliday() {
		return holiday;
	}
	public void setHoliday(int holiday) {
		this.holiday = holiday;
	}
	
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
	
	public Champion getChampion() {
		return champion;
	}
	public void setChampion(Champion champion) {
		this.champion = champion;
	}
	
	public int getKeep() {
		return keep;
	}
	public void setKeep(int keep) {
		this.keep = keep;
	}
	
	/**
	 * The accessors use camel case while the field keeps the name spur_count.
	 */
	public int getSpurCount() {
		return spur_count;
	}
	public void setSpurCount(int spur_count) {
		this.spur_count = spur_count;
	}
	
	public int getLiked() {
		return liked;
	}
	public void setLiked(int liked) {
		this.liked = liked;
	}
}
