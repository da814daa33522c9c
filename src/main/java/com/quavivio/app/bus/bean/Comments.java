/*
 * Groups a list of Comment entries with their Readpos and two counters. The SerializedName
 * annotations let Gson fill unreadCount and newComment from the unread_count and new_comment keys.
 */
package com.quavivio.app.bus.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Comments  implements Serializable{
	private static final long serialVersionUID = -1767739359823724528L;
	
	private Readpos readpos;
	/**
	 * Without an annotation, Gson matches this field by its own name, comment. It stays null when
	 * that key is absent.
	 */
	private ArrayList<Comment> comment;
	
	@SerializedName("unread_count")
	private int unreadCount;

	@SerializedName("new_comment")
	private int newComment;
	
	public void setReadpos(Readpos readpos) {
		this.readpos = readpos;
	}
	
	public Readpos getReadpos() {
		return readpos;
	}
	
	public void setComment(ArrayList<Comment> comment) {
		this.comment = comment;
	}
	
	public ArrayList<Comment> getComment() {
		return comment;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public int getNewComment() {
		return newComment;
	}

	public void setNewComment(int newComment) {
		this.newComment = newComment;
	}
}
