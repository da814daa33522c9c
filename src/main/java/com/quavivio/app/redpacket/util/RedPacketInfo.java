/*
 * Describes one red packet as a whole: sender fields, packet type, status, the total amount and
 * count beside alloc_amount and alloc_num, the caller's own allocation, the list of all
 * allocations, slideshows and extend_item. Nearly everything is read through getters; only readpos
 * and toChatId can be set, and toChatId has no getter, so it leaves the object only through
 * serialization or reflection. AllocInfo, RedPacketSlideShow and RedPacketExtendInfo are
 * Serializable too, so they travel with it.
 */
package com.quavivio.app.redpacket.util;

import com.quavivio.app.bus.bean.Readpos;

import java.io.Serializable;
import java.util.ArrayList;

public class RedPacketInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String redpacket_id;
	private String uid;
	private String name;
	private String img;
	private int vtype;
	private String hello_words;
	private int packet_type;
	private int display_type;
	private int status;
	/**
	 * amount and alloc_amount are longs while packet_num and alloc_num are ints.
	 */
	private long amount;
	private int packet_num;
	private int alloc_num;
	private long alloc_amount;
	private int alive_times;
	private int alloc_range;
	private int in_range;
	private int allocated;
	private AllocInfo my_alloc_info;
	/**
	 * my_alloc_info and the entries of alloc_infos share the AllocInfo type; both stay null until
	 * something assigns them.
	 */
	private ArrayList<AllocInfo> alloc_infos;
	private Readpos readpos;
	private int slideshow_type;
	private ArrayList<RedPacketSlideShow> slideshows;
	private RedPacketExtendInfo extend_item;
	private boolean communityRedpacket;
	private String toChatId;

	public String getRedpacket_id() {
		return redpacket_id;
	}

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}

	public int getVtype() {
		return vtype;
	}

	public String getHello_words() {
		return hello_words;
	}

	public int getPacket_type() {
		return packet_type;
	}

	public int getDisplay_type() {
		return display_type;
	}

	public int getStatus() {
		return status;
	}

	public long getAmount() {
		return amount;
	}

	public int getPacket_num() {
		return packet_num;
	}

	public int getAlloc_num() {
		return alloc_num;
	}

	public long getAlloc_amount() {
		return alloc_amount;
	}

	public int getAlive_times() {
		return alive_times;
	}

	public int getAlloc_range() {
		return alloc_range;
	}

	public int getIn_range() {
		return in_range;
	}

	public int getAllocated() {
		return allocated;
	}

	public AllocInfo getMy_alloc_info() {
		return my_alloc_info;
	}

	public ArrayList<AllocInfo> getAlloc_infos() {
		// Returns the stored list itself, not a copy, so changes through it alter this object.
		return alloc_infos;
	}

	public Readpos getReadpos() {
		return readpos;
	}

	public void setReadpos(Readpos readpos) {
		this.readpos = readpos;
	}

	public int getSlideshow_type() {
		return slideshow_type;
	}

	public ArrayList<RedPacketSlideShow> getSlideshows() {
		return slideshows;
	}

	public RedPacketExtendInfo getExtend_item() {
		return extend_item;
	}

	public boolean isCommunityRedpacket() {
		return communityRedpacket;
	}

	public void setToChatId(String toChatId) {
		this.toChatId = toChatId;
	}
}
