/*
 * Serializable chat message with an id, timestamp, text and direction code, plus a showTime
 * display flag that neither constructor sets.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class PrivateMsg implements Serializable{

	private static final long serialVersionUID = 92167621L;
	
	private int mid;//msgid
	private long time;//软件端添加时为本地时间
	/**
	 * Starts false; only setShowTime changes it.
	 */
	private boolean showTime;
	private String content;
	private int direc;//1:out++发出   0：收到<--  2:不显示头像的一方
	
	/**
	 * Leaves mid at 0 and showTime false; use the four-argument form when a message id is known.
	 */
	public PrivateMsg(long time,String content,int direc) {
		this.time = time;
		this.content = content;
		this.direc = direc;
	}
	
	public PrivateMsg(int mid,long time,String content,int direc) {
		this.mid = mid;
		this.time = time;
		this.content = content;
		this.direc = direc;
	}
	
	public int getMid() {
		return mid;
	}
	public void setMid(int mid) {
		this.mid = mid;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public boolean isShowTime() {
		return showTime;
	}
	public void setShowTime(boolean showTime) {
		this.showTime = showTime;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getDirec() {
		return direc;
	}
	public void setDirec(int direc) {
		this.direc = direc;
	}

	/**
	 * Lists every field except showTime.
	 */
	@Override
	public String toString() {
		return "PrivateMsg [mid=" + mid + ", time=" + time + ", content="
				+ content + ", direc=" + direc + "]";
	}
	
	
}
