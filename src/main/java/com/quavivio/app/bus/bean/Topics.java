/*
 * Read-only serializable bundle of two position markers, readpos and custom_readpos, and four
 * lists: topics, chatrooms, sections and activities. Any list can be null if it was not filled, so
 * callers check before iterating.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Topics implements Serializable {

	private static final long serialVersionUID = 1L;

	private Readpos readpos;
	private Readpos custom_readpos;
	private ArrayList<Topic> topics;
	private ArrayList<ChatRoomItem> chatrooms;
	private ArrayList<Section> sections;
	private ArrayList<SquareAct> activities;

	public Readpos getReadpos() {
		return readpos;
	}

	public Readpos getCustom_readpos() {
		return custom_readpos;
	}

	public ArrayList<Topic> getTopics() {
		return topics;
	}

	public ArrayList<ChatRoomItem> getChatrooms() {
		return chatrooms;
	}

	public ArrayList<Section> getSections() {
		return sections;
	}

	public ArrayList<SquareAct> getActivities() {
		return activities;
	}
}
