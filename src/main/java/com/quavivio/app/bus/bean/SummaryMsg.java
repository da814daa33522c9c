/*
 * Read-only serializable message summary: the User it belongs to, the content text, a long time
 * value and an int unread count.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class SummaryMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	private User user;
	private String content;
	private long time;
	private int unread;

	public User getUser() {
		return user;
	}

	public String getContent() {
		return content;
	}

	public long getTime() {
		return time;
	}

	public int getUnread() {
		return unread;
	}
}
