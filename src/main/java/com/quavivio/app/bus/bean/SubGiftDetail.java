/*
 * Serializable gift details for a task: a string tb_pwd, two lists of CommentStepPic images for
 * the order and comment steps, and a refund amount.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SubGiftDetail implements Serializable{
	private static final long serialVersionUID = 1L;

	private String tb_pwd;
	private ArrayList<CommentStepPic> order_step_pic;
	private ArrayList<CommentStepPic> comment_step_pic;
	/**
	 * Kept as a whole-number long; no unit conversion happens in this class.
	 */
	private long refund;//实际为分为单位
	
	public String getTb_pwd() {
		return tb_pwd;
	}
	
	public void setTb_pwd(String tb_pwd) {
		this.tb_pwd = tb_pwd;
	}
	
	public ArrayList<CommentStepPic> getOrder_step_pic() {
		return order_step_pic;
	}
	
	public void setOrder_step_pic(ArrayList<CommentStepPic> order_step_pic) {
		this.order_step_pic = order_step_pic;
	}
	
	public ArrayList<CommentStepPic> getComment_step_pic() {
		return comment_step_pic;
	}
	
	public void setComment_step_pic(ArrayList<CommentStepPic> comment_step_pic) {
		this.comment_step_pic = comment_step_pic;
	}

	public long getRefund() {
		return refund;
	}

	public void setRefund(long refund) {
		this.refund = refund;
	}
}
