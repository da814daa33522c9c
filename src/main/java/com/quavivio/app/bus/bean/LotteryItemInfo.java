/*
 * Read-only serializable lottery item: int id, type and status codes plus name, picurl and jumpurl
 * strings. With no setters, its values arrive only through deserialization or reflection.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class LotteryItemInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private int type;
	private int status;
	private String name;
	private String picurl;
	private String jumpurl;

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public int getStatus() {
		return status;
	}

	public String getName() {
		return name;
	}

	public String getPicurl() {
		return picurl;
	}

	public String getJumpurl() {
		return jumpurl;
	}
}
