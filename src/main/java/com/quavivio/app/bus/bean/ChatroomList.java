/*
 * Serializable wrapper for a list of ChatRoomItem entries; the getter may return null, and
 * toString prints the list through each item's toString.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ChatroomList implements Serializable {
	private static final long serialVersionUID = 1L;
	private ArrayList<ChatRoomItem> chatrooms;

	public ArrayList<ChatRoomItem> getChatrooms() {
		return chatrooms;
	}

	public void setChatrooms(ArrayList<ChatRoomItem> chatrooms) {
		this.chatrooms = chatrooms;
	}

	@Override
	public String toString() {
		return "ChatroomList{" + "chatrooms=" + chatrooms + '}';
	}
}
