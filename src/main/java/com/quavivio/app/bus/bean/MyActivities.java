/*
 * Read-only serializable pair of a Readpos and a list of MyActivity entries, the same
 * Readpos-plus-list shape as Sections, TopicIds and Users.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MyActivities implements Serializable {

	private static final long serialVersionUID = 1L;

	private Readpos readpos;
	private ArrayList<MyActivity> activity;

	public Readpos getReadpos() {
		return readpos;
	}

	public ArrayList<MyActivity> getActivity() {
		return activity;
	}
}
