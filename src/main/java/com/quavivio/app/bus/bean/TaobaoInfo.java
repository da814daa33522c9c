/*
 * Read-only serializable pair of an id string and an int status, carried by LoginInfo, User and
 * PushNotifyExtras.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class TaobaoInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private int status;

	public String getId() {
		return id;
	}

	public int getStatus() {
		return status;
	}
}
