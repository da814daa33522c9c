/*
 * Serializable page of users with a Readpos, plus new_fans_count and fans_read_pos. Only
 * new_fans_count has a setter.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Users implements Serializable {

	private static final long serialVersionUID = 1L;

	private Readpos readpos;
	private ArrayList<User> users;
	private int new_fans_count;
	private double fans_read_pos;

	public Readpos getReadpos() {
		return readpos;
	}

	public ArrayList<User> getUsers() {
		return users;
	}

	public int getNew_fans_count() {
		return new_fans_count;
	}

	/**
	 * The one setter here, so a caller can change the count without rebuilding the object.
	 */
	public void setNew_fans_count(int new_fans_count) {
		this.new_fans_count = new_fans_count;
	}

	public double getFans_read_pos() {
		return fans_read_pos;
	}
}
