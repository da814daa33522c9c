/*
 * Read-only serializable entry with an int id and type, a citycode, a title and an img. Topics
 * keeps a list of these as activities.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class SquareAct implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private int type;
	private String citycode;
	private String title;
	private String img;

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getCitycode() {
		return citycode;
	}

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}
}
