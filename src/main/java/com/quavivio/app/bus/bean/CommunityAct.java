/*
 * One community activity: id, title, picture, status, time range, location, an ActPrice and where
 * a tap leads. begtime and endtime are raw longs, while begin_date_desc and end_date_desc hold
 * ready text, and neither is derived from the other here.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class CommunityAct implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private String pic;
	private int status;
	private long begtime;
	private long endtime;
	private String begin_date_desc;
	private String end_date_desc;
	private String location;
	private ActPrice price;
	/**
	 * jump_type sits beside jump_url, but the class does not check that the two agree.
	 */
	private int jump_type;
	private String jump_url;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPic() {
		return pic;
	}

	public int getStatus() {
		return status;
	}

	public long getBegtime() {
		return begtime;
	}

	public long getEndtime() {
		return endtime;
	}

	public String getBegin_date_desc() {
		return begin_date_desc;
	}

	public String getEnd_date_desc() {
		return end_date_desc;
	}

	public String getLocation() {
		return location;
	}

	public ActPrice getPrice() {
		return price;
	}

	public int getJump_type() {
		return jump_type;
	}

	public String getJump_url() {
		return jump_url;
	}
}
