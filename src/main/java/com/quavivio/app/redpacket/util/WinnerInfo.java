/*
 * One prize winner's record; uid is a long here, unlike the String uid of AllocInfo and
 * RedPacketInfo.
 */
package com.quavivio.app.redpacket.util;

import java.io.Serializable;

public class WinnerInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private long uid;
	private String name;
	private String img;
	private String prize_desc;

	public long getUid() {
		return uid;
	}

	/**
	 * The only setter; the other fields have getters alone.
	 */
	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}

	public String getPrize_desc() {
		return prize_desc;
	}
}
