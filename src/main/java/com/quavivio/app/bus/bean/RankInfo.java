/*
 * Serializable ranking row for one user: uid, name and img, then rank, score, keep, distance and
 * timepoint as ints. Most fields are read-only; only liked and spur_count have setters, so those
 * two can be changed in place without replacing the row. Target extends this class with a
 * percentage string.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class RankInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uid;
	private String name;
	private String img;
	private int rank;
	private int score;
	private int keep;
	private int distance;
	private int timepoint;
	/**
	 * liked and spur_count are the only fields here that callers can change after the object is
	 * filled.
	 */
	private int liked;
	private int spur_count;

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}

	public int getRank() {
		return rank;
	}

	public int getScore() {
		return score;
	}

	public int getKeep() {
		return keep;
	}

	public int getDistance() {
		return distance;
	}

	public int getTimepoint() {
		return timepoint;
	}

	public int getLiked() {
		return liked;
	}

	public void setLiked(int liked) {
		this.liked = liked;
	}

	public int getSpur_count() {
		return spur_count;
	}

	public void setSpur_count(int spur_count) {
		this.spur_count = spur_count;
	}
}
