/*
 * Serializable user record shared by LoginInfo, NearbyUsers, SummaryMsg, Users, RankInfo-style
 * lists and HxDBUser. Fields with setters (uid, ticket, name, img, label, sex, listen, marker,
 * location, local_code, background, taobaoInfo) can be edited in place. The rest can only be set
 * by deserialization or reflection, since they have getters alone.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uid;
	private String ticket;
	private String name;
	private String img;
	private String label;
	private int sex;
	private int vtype;
	private int listen;
	private int marker;
	private String display_uid;
	private String wx_unionid;
	private String tel;
	private int loginType;
	private int score;
	private String location;
	private String local_code;
	private double distance;
	private int topic_count;
	private int follow_count;
	private int fans_count;
	private int complain_flag;
	private ArrayList<Picture> background;
	private TaobaoInfo taobaoInfo;

	/**
	 * Leaves every field at its default: null strings, lists and TaobaoInfo, 0 for the ints and
	 * 0.0 for distance.
	 */
	public User() {
	}

	/**
	 * Sets only uid, name and img. For example, new User("u1", "n", "p") still has sex 0, ticket
	 * null and background null.
	 */
	public User(String uid, String name, String img) {
		this.uid = uid;
		this.name = name;
		this.img = img;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	/**
	 * From here on, vtype, display_uid, wx_unionid, tel, loginType, score, distance and the four
	 * count fields have getters but no setters.
	 */
	public int getVtype() {
		return vtype;
	}

	public int getListen() {
		return listen;
	}

	public void setListen(int listen) {
		this.listen = listen;
	}

	public int getMarker() {
		return marker;
	}

	public void setMarker(int marker) {
		this.marker = marker;
	}

	public String getDisplay_uid() {
		return display_uid;
	}

	public String getWx_unionid() {
		return wx_unionid;
	}

	public String getTel() {
		return tel;
	}

	public int getLoginType() {
		return loginType;
	}

	public int getScore() {
		return score;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLocal_code() {
		return local_code;
	}

	public void setLocal_code(String local_code) {
		this.local_code = local_code;
	}

	public double getDistance() {
		return distance;
	}

	public int getTopic_count() {
		return topic_count;
	}

	public int getFollow_count() {
		return follow_count;
	}

	public int getFans_count() {
		return fans_count;
	}

	public int getComplain_flag() {
		return complain_flag;
	}

	/**
	 * Returns the held list itself, so edits by the caller change this user.
	 */
	public ArrayList<Picture> getBackground() {
		return background;
	}

	/**
	 * Stores the caller's list as is; passing null is accepted, and getBackground then returns
	 * null.
	 */
	public void setBackground(ArrayList<Picture> background) {
		this.background = background;
	}

	public TaobaoInfo getTaobaoInfo() {
		return taobaoInfo;
	}

	public void setTaobaoInfo(TaobaoInfo taobaoInfo) {
		this.taobaoInfo = taobaoInfo;
	}
}
