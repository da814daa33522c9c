/*
 * Serializable page of comment results read by Gson. It holds three read positions (plain, up and
 * down), a plain reply list, hot and normal Reply2Level lists and a new-comment count. Only
 * getReply guards against null; the hot and normal lists and all read positions return null when
 * absent.
 */
package com.quavivio.app.bus.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Replys implements Serializable {
	private static final long serialVersionUID = -5368707043018252774L;

    /**
     * Mapped from first_page; a missing key reads as 0.
     */
    @SerializedName("first_page")
    private int firstPage;//0: first table, 1: second table
	private Readpos readpos;
    private UpReadpos up_readpos;
    private DownReadpos down_readpos;
    private ArrayList<Reply> reply;
	private ArrayList<Reply2Level> hot_comment;//热门评论
	private ArrayList<Reply2Level> normal_comment;//普通评论
	private int new_comment;//新评论数

	public Readpos getReadpos() {
		return readpos;
	}
	public void setReadpos(Readpos readpos) {
		this.readpos = readpos;
	}
	public UpReadpos getUp_readpos() {
		return up_readpos;
	}
	public void setUp_readpos(UpReadpos up_readpos) {
		this.up_readpos = up_readpos;
	}
	public DownReadpos getDown_readpos() {
		return down_readpos;
	}
	public void setDown_readpos(DownReadpos down_readpos) {
		this.down_readpos = down_readpos;
	}
	public void setReply(ArrayList<Reply> reply) {
		this.reply = reply;
	}
	/**
	 * Creates and stores an empty list on the first call when none was parsed, so later calls
	 * return that same list and items added through it persist.
	 */
	public ArrayList<Reply> getReply() {
		if (null == reply) {
			reply = new ArrayList<Reply>();
		}
		return reply;
	}

	public int getNew_comment() {
		return new_comment;
	}
	public void setNew_comment(int new_comment) {
		this.new_comment = new_comment;
	}
    public int getFirstPage() {
        return firstPage;
    }
    public void setFirstPage(int firstPage) {
        this.firstPage = firstPage;
    }
    public ArrayList<Reply2Level> getHot_comment() {
        return hot_comment;
    }
    public void setHot_comment(ArrayList<Reply2Level> hot_comment) {
        this.hot_comment = hot_comment;
    }
    public ArrayList<Reply2Level> getNormal_comment() {
        return normal_comment;
    }
    public void setNormal_comment(ArrayList<Reply2Level> normal_comment) {
        this.normal_comment = normal_comment;
    }

}
