/*
 * A result with an int share value and a share URL string, which may be null.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class GiftTaskCreateRsp implements Serializable {

	private static final long serialVersionUID = 1L;

	private int share;
	private String share_url;

	public int getShare() {
		return share;
	}

	public String getShare_url() {
		return share_url;
	}
}
