/*
 * The full record of one gift: ids, name, picture, three long amounts, int counters and flags, a
 * password string, and two CommentStepPic lists for detail and order step pictures.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GiftDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private int category_id;
	private String giftName;
	private String pic;
	/**
	 * price, order_price and refund are separate longs; no relation between them is computed or
	 * checked here, so any difference is left to callers.
	 */
	private long price;
	private long order_price;
	private long refund;
	private int free;
	private int num;
	private int receive;
	private int status;
	private String tb_pwd;
	/**
	 * Both step lists may be null when absent, and each CommentStepPic carries its own width and
	 * height.
	 */
	private ArrayList<CommentStepPic> detail_step_pic;
	private ArrayList<CommentStepPic> order_step_pic;

	public int getId() {
		return id;
	}

	public int getCategory_id() {
		return category_id;
	}

	public String getGiftName() {
		return giftName;
	}

	public String getPic() {
		return pic;
	}

	public long getPrice() {
		return price;
	}

	public long getOrder_price() {
		return order_price;
	}

	public long getRefund() {
		return refund;
	}

	public int getFree() {
		return free;
	}

	public int getNum() {
		return num;
	}

	public int getReceive() {
		return receive;
	}

	public int getStatus() {
		return status;
	}

	public String getTb_pwd() {
		return tb_pwd;
	}

	public ArrayList<CommentStepPic> getDetail_step_pic() {
		return detail_step_pic;
	}

	public ArrayList<CommentStepPic> getOrder_step_pic() {
		return order_step_pic;
	}
}
