/*
 * Carries a list of CommunityAct entries with their Readpos and an optional Share.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CommunityActs implements Serializable{
	private static final long serialVersionUID = 3441212126888L;
	private Readpos readpos;
	private ArrayList<CommunityAct> activity;
	
	private Share share;
	
	public Readpos getReadpos() {
		return readpos;
	}
	public void setReadpos(Readpos readpos) {
		this.readpos = readpos;
	}
	/**
	 * Never returns null. A missing list is replaced by an empty one stored in the field, so items
	 * a caller adds to the result stay in this object.
	 */
	public ArrayList<CommunityAct> getActivityList() {
		if (activity ==null) {
			activity = new ArrayList<CommunityAct>();
		}
		return activity;
	}
	public void setActivityList(ArrayList<CommunityAct> activityList) {
		this.activity = activityList;
	}
	
	public Share getShare() {
		return share;
	}
	
	public void setShare(Share share) {
		this.share = share;
	}
	
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
