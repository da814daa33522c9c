/*
 * Reply subtype for a top-level comment that also holds a reply count and a list of recent child
 * replies. Its constructors only forward to the matching Reply constructors, so both new fields
 * start at 0 and null.
 */
package com.quavivio.app.bus.bean;

import com.quavivio.app.redpacket.util.RedPacketInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class Reply2Level extends Reply implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private int reply_count;
	private ArrayList<Reply> recent_reply;//最近回复
	
	public Reply2Level() {
	
	}
	
	public Reply2Level(String id, String content, User reply_user, ArrayList<Picture> pictures) {
        super(id,content,reply_user,pictures);
    }
	
	public Reply2Level(String id, String content, User reply_user, Mark mark, RedPacketInfo redPacketInfo) {
        super(id,content,reply_user,mark,redPacketInfo);
    }
	
	public int getReply_count() {
		return reply_count;
	}

	public void setReply_count(int reply_count) {
		this.reply_count = reply_count;
	}

	public ArrayList<Reply> getRecent_reply() {
		return recent_reply;
	}

	public void setRecent_reply(ArrayList<Reply> recent_reply) {
		this.recent_reply = recent_reply;
	}

}
