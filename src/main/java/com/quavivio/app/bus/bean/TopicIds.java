/*
 * Read-only serializable pair of a Readpos and a list of id strings.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TopicIds implements Serializable {

	private static final long serialVersionUID = 1L;

	private Readpos readpos;
	private ArrayList<String> ids;

	public Readpos getReadpos() {
		return readpos;
	}

	public ArrayList<String> getIds() {
		return ids;
	}
}
