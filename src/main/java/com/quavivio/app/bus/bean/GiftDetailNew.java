/*
 * Holds only a gift image string, null until filled from outside.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class GiftDetailNew implements Serializable {

	private static final long serialVersionUID = 1L;

	private String gift_image;

	public String getGift_image() {
		return gift_image;
	}
}
