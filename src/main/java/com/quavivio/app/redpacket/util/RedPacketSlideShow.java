/*
 * One slideshow entry of a red packet, as listed by RedPacketInfo.getSlideshows, with getters
 * only.
 */
package com.quavivio.app.redpacket.util;

import java.io.Serializable;

public class RedPacketSlideShow implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private int type;
	private String name;
	private String jumpurl;
	private String picurl;
	private String new_picurl;

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getJumpurl() {
		return jumpurl;
	}

	public String getPicurl() {
		return picurl;
	}

	/**
	 * new_picurl is kept apart from picurl; choosing between them is left to the caller.
	 */
	public String getNew_picurl() {
		return new_picurl;
	}
}
