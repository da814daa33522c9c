package com.quavivio.app.bus.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One row per user and topic: the floor last read and the reading direction (reverse).
 * The id is built from userId and topicId, so createOrUpdate keeps one row per pair.
 */
@DatabaseTable(tableName = "topic_label")
public class TopicLabelDB {
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String userId;
	@DatabaseField
	private String topicId;
	@DatabaseField
	private int floor;
	@DatabaseField
	private int reverse;

	public void setUserId(String userId) {
		this.userId = userId;
		id = userId + "_" + topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
		id = userId + "_" + topicId;
	}

	public int getFloor() {
		return floor;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	public int getReverse() {
		return reverse;
	}

	public void setReverse(int reverse) {
		this.reverse = reverse;
	}
}
