/*
 * Extra details of a red packet, reached through RedPacketInfo.getExtend_item, with getters only.
 */
package com.quavivio.app.redpacket.util;

import java.io.Serializable;

public class RedPacketExtendInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * lat and lng are kept as text, so a caller must parse them before any arithmetic.
	 */
	private String lat;
	private String lng;
	private String loc_name;
	private int chat_type;
	private String groupid;
	private String chat_nickname;
	private String chat_headurl;

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getLoc_name() {
		return loc_name;
	}

	public int getChat_type() {
		return chat_type;
	}

	public String getGroupid() {
		return groupid;
	}

	public String getChat_nickname() {
		return chat_nickname;
	}

	public String getChat_headurl() {
		return chat_headurl;
	}
}
