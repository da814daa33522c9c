/*
 * A link string with an int link_type beside it, plus a tip string for an empty gift list.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class GiftIntroduction implements Serializable {

	private static final long serialVersionUID = 1L;

	private int link_type;
	private String link;
	private String gift_list_empty_tip;

	public int getLink_type() {
		return link_type;
	}

	public String getLink() {
		return link;
	}

	public String getGift_list_empty_tip() {
		return gift_list_empty_tip;
	}
}
