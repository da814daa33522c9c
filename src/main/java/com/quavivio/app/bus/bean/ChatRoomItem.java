/*
 * One chat room entry with a long id, int mode, image and subject strings and a member count; each
 * stays at its default unless filled from outside.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class ChatRoomItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private int mode;
	private String image;
	private String subject;
	private int member_cnt;

	public long getId() {
		return id;
	}

	public int getMode() {
		return mode;
	}

	public String getImage() {
		return image;
	}

	public String getSubject() {
		return subject;
	}

	public int getMember_cnt() {
		return member_cnt;
	}
}
