/*
 * A long group id with a GMConversation that, unlike the id, has a setter, so a conversation can
 * be attached after the group is filled.
 */
package com.quavivio.app.bus.bean;

import net.goome.im.chat.GMConversation;

import java.io.Serializable;

public class Group implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private GMConversation conversation;

	public long getId() {
		return id;
	}

	public GMConversation getConversation() {
		return conversation;
	}

	public void setConversation(GMConversation conversation) {
		this.conversation = conversation;
	}
}
