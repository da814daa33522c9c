/*
 * Mutable set of five comment and message counters with getters and setters. cleanAll returns all
 * of them to zero, the same state as a newly built instance.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class CommentCount implements Serializable{
	private static final long serialVersionUID = 3778435547350068872L;
	private int comment;
	private int pmShow;
	private int pmTotal;
	private int groupShow;
	private int groupTotal;
	
	public int getComment() {
		return comment;
	}
	public void setComment(int comment) {
		this.comment = comment;
	}
	public int getPmShow() {
		return pmShow;
	}
	public void setPmShow(int pmShow) {
		this.pmShow = pmShow;
	}
	public int getPmTotal() {
		return pmTotal;
	}
	public void setPmTotal(int pmTotal) {
		this.pmTotal = pmTotal;
	}
	public int getGroupShow() {
		return groupShow;
	}
	public void setGroupShow(int groupShow) {
		this.groupShow = groupShow;
	}
	public int getGroupTotal() {
		return groupTotal;
	}
	public void setGroupTotal(int groupTotal) {
		this.groupTotal = groupTotal;
	}
	/**
	 * Resets all five counters in one call, so the instance can be reused instead of replaced.
	 */
	public void cleanAll() {
		comment = 0;
		pmShow = 0;
		pmTotal = 0;
		groupShow = 0;
		groupTotal = 0;
	}	
	@Override
	public String toString() {
		return "CommentCount{comment=" + comment + ", pmShow=" + pmShow + ", pmTotal="
				+ pmTotal + ", groupShow=" + groupShow + ", groupTotal=" + groupTotal
				+ "}";
	}
}
