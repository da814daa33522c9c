/*
 * A comment with its topic, author, reply and parent ids, a red-packet flag, text and timestamp.
 * Like the other beans here it exposes only getters, so instances arrive filled from outside.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class Comment implements Serializable {

	private static final long serialVersionUID = 1L;

	private int type;
	private Topic topic;
	private User user;
	/**
	 * The ids are longs, so a missing id reads as 0.
	 */
	private long replyId;
	private long commentPid;
	private int replyRedpacketFlag;
	private String content;
	private long timestamp;

	public int getType() {
		return type;
	}

	public Topic getTopic() {
		return topic;
	}

	public User getUser() {
		return user;
	}

	public long getReplyId() {
		return replyId;
	}

	public long getCommentPid() {
		return commentPid;
	}

	public int getReplyRedpacketFlag() {
		return replyRedpacketFlag;
	}

	public String getContent() {
		return content;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
