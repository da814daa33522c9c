/*
 * Pairs a fans list of User entries with a Readpos. Both are returned exactly as set and are null
 * until set.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我的粉丝
 */
public class MyFans implements Serializable {

	private static final long serialVersionUID = 796527041834556848L;
	private ArrayList<User> fans;
	private Readpos readpos;

	public void setReadpos(Readpos readpos) {
		this.readpos = readpos;
	}

	public Readpos getReadpos() {
		return readpos;
	}

	public void setFans(ArrayList<User> fans) {
		this.fans = fans;
	}

	public ArrayList<User> getFans() {
		return fans;
	}

}
