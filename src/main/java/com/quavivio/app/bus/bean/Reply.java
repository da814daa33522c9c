/*
 * Serializable comment reply that Gson fills from JSON. It carries author and target users,
 * pictures, a praise flag, a floor number, a parent id, a mark and optional red packet details.
 * Praise counts are not a field of their own: they live inside a Topic.Static object that the
 * praise accessors create on demand, so setPraiseCount and setStatic act on the same field. Three
 * constructors fill different subsets for replies built in code, and every other field keeps its
 * Java default until set.
 */
package com.quavivio.app.bus.bean;

import com.quavivio.app.redpacket.util.RedPacketInfo;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Reply implements Serializable {
    private static final long serialVersionUID = 8251121L;

    private String id;
    private String content;
    private ArrayList<Picture> pictures; // 回复图片
    private String create_time;
    /**
     * Gson fills this from the JSON key replyer, so the annotation, not the field name, must match
     * the server key.
     */
    @SerializedName("replyer")
    private User reply_user;
    private User to_user;
    /**
     * Defaults to 0, so a reply parsed without this key counts as not praised.
     */
    private int praise_flag = 0; // 0表示未赞，1表示已赞
    /**
     * static is a Java keyword, so the annotation maps that JSON key onto this field; it stays
     * null when the key is absent.
     */
    @SerializedName("static")
    private Topic.Static statics;
    private int floor;//楼层数,二级回复用0表示
    /**
     * Mapped from comment_pid; as an int, a missing key reads as 0, the same value used for a
     * main-to-main reply.
     */
    @SerializedName("comment_pid")
    private int commentPid;//主跟主回复为0，子跟主回复为其主回复id,子跟子回复为其父子楼id
    private Mark mark;//评论标签
    /**
     * Filled from redpacket_detail; stays null when that key is absent.
     */
    @SerializedName("redpacket_detail")
    private RedPacketInfo redPacketInfo;

    public Reply() {

    }

    /**
     * Builds a reply with a mark and red packet but no pictures or create_time; Reply2Level
     * forwards to this form.
     */
    public Reply(String id, String content, User reply_user, Mark mark, RedPacketInfo redPacketInfo) {
        this.id = id;
        this.content = content;
        this.reply_user = reply_user;
        this.mark = mark;
        this.redPacketInfo = redPacketInfo;
    }

    /**
     * Same fields as the next constructor except create_time, which stays null.
     */
    public Reply(String id, String content, User reply_user, ArrayList<Picture> pictures) {
        this.id = id;
        this.content = content;
        this.reply_user = reply_user;
        this.pictures = pictures;
    }

    public Reply(String id, String content, ArrayList<Picture> pictures, String create_time, User reply_user) {
        this.id = id;
        this.content = content;
        this.pictures = pictures;
        this.create_time = create_time;
        this.reply_user = reply_user;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public User getReply_user() {
        return reply_user;
    }

    public void setReply_user(User reply_user) {
        this.reply_user = reply_user;
    }

    public User getTo_user() {
        return to_user;
    }

    public void setTo_user(User to_user) {
        this.to_user = to_user;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setPictures(ArrayList<Picture> pictures) {
        this.pictures = pictures;
    }

    public ArrayList<Picture> getPictures() {
        return pictures;
    }

    /**
     * Creates the Topic.Static holder on first use, so a count can be set on a reply parsed
     * without a static block; an existing holder keeps its other values.
     */
    public void setPraiseCount(int praiseCount) {
    	if (statics == null)
    		statics = new Topic.Static();
        statics.setPraisecount(praiseCount);
    }

    /**
     * Reports 0 when no static block exists, so callers need no null check.
     */
    public int getPraiseCount() {
        return statics==null ? 0 : statics.getPraisecount();
    }
    
    public Topic.Static getStatic() {
        return statics;
    }
    
    public void setStatic(Topic.Static staticss) {
        this.statics = staticss;
    }

    public void setPraiseFlag(int praiseFlag) {
        this.praise_flag = praiseFlag;
    }

    public int getPraiseFlag() {
        return praise_flag;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public int getFloor() {
        return floor;
    }

    public int getCommentPid() {
        return commentPid;
    }

    public void setCommentPid(int commentPid) {
        this.commentPid = commentPid;
    }

    public Mark getMark() {
        return mark;
    }

    public void setMark(Mark mark) {
        this.mark = mark;
    }

    public RedPacketInfo getRedPacketInfo() {
        return redPacketInfo;
    }

    public void setRedPacketInfo(RedPacketInfo redPacketInfo) {
        this.redPacketInfo = redPacketInfo;
    }

    /**
     * Omits commentPid, so two replies under different parents can print alike.
     */
    @Override
    public String toString() {
        return "Reply{" +
                "id='" + id + '\'' +
                ", content='" + content + '\'' +
                ", pictures=" + pictures +
                ", create_time='" + create_time + '\'' +
                ", reply_user=" + reply_user +
                ", to_user=" + to_user +
                ", praise_flag=" + praise_flag +
                ", statics=" + statics +
                ", floor=" + floor +
                ", mark=" + mark +
                ", redPacketInfo=" + redPacketInfo +
                '}';
    }
}
