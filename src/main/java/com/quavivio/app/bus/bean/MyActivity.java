/*
 * Read-only serializable activity entry: id, title, pic, begtime and endtime, location, an int
 * general_status, an ActPrice and a pay block. It has no setters, so every field keeps its default
 * until deserialization or reflection fills it.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class MyActivity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private String pic;
	private long begtime;
	private long endtime;
	private String location;
	private int general_status;
	private ActPrice price;
	/**
	 * The pay block reuses the nested Pay type of ActOrderInfo instead of a type of its own.
	 */
	private ActOrderInfo.Pay pay;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPic() {
		return pic;
	}

	public long getBegtime() {
		return begtime;
	}

	public long getEndtime() {
		return endtime;
	}

	public String getLocation() {
		return location;
	}

	public int getGeneral_status() {
		return general_status;
	}

	public ActPrice getPrice() {
		return price;
	}

	public ActOrderInfo.Pay getPay() {
		return pay;
	}
}
