/*
 * Pairs a follow list of User entries with a Readpos, in the same shape as MyFans. Both are
 * returned exactly as set and are null until set.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我的关注
 */
public class MyFollow implements Serializable {

	private static final long serialVersionUID = -7234530798678765250L;
	private ArrayList<User> follow;
	private Readpos readpos;

	public void setReadpos(Readpos readpos) {
		this.readpos = readpos;
	}

	public Readpos getReadpos() {
		return readpos;
	}

	public void setFollow(ArrayList<User> follow) {
		this.follow = follow;
	}

	public ArrayList<User> getFollow() {
		return follow;
	}

}
