/*
 * Serializable state of one task submission. It holds an int status drawn from the constants
 * declared here, the linked order id, and a failure reason with error pictures for rejected
 * checks.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SubTaskDetail implements Serializable{
	private static final long serialVersionUID = 1L;
	
    /**
     * Zero, so a status never set or missing from input reads as UNUSE.
     */
    public static final int UNUSE = 0;
    public static final int SUBMITED_ORDER = 1;//已提交购买凭证
    public static final int VERTIFIED_ORDER = 2;//购买凭证已校验
    public static final int SUBMITED_PJ = 3;//已提交评价
    public static final int VERTIFIED_PJ = 4;//评价凭证已校验
    public static final int REFUND_MONEY = 5;//退款
    public static final int ORDER_ID_NOT_OK = 6;//凭证验证不通过
    public static final int PJ_NOT_OK = 7;//评价凭证验证不通过
    public static final int REFUND_FAIL = 8;//退款失败或者给红包失败
    
	/**
	 * Compared against the constants above; setStatus accepts any int and does not check that it
	 * lies from 0 to 8.
	 */
	private int status;//状态码
	private String order_id;//关联订单ID
	private String err_reason;//验证失败的原因
	private ArrayList<CommentStepPic> err_pic;//错误图片
	
	public int getStatus() {
		return status;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public String getOrder_id() {
		return order_id;
	}
	
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	
	public String getErr_reason() {
		return err_reason;
	}
	
	public void setErr_reason(String err_reason) {
		this.err_reason = err_reason;
	}
	
	public ArrayList<CommentStepPic> getErr_pic() {
		return err_pic;
	}
	
	public void setErr_pic(ArrayList<CommentStepPic> err_pic) {
		this.err_pic = err_pic;
	}
}
