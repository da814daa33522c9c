/*
 * One entry with a uid, name, image string and long timestamp, all null or 0 until filled from
 * outside.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class GameSpur implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uid;
	private String name;
	private String img;
	private long timestamp;

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
