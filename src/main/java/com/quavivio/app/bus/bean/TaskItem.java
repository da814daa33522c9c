/*
 * Read-only serializable task row: task_id, giftName and giftPic strings, then price, orderPrice,
 * refund, status and needRead as ints. It has no setters, so all of them keep their defaults until
 * the object is filled by deserialization or reflection.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class TaskItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String task_id;
	private String giftName;
	private String giftPic;
	private int price;
	private int orderPrice;
	private int refund;
	private int status;
	private int needRead;

	public String getTask_id() {
		return task_id;
	}

	public String getGiftName() {
		return giftName;
	}

	public String getGiftPic() {
		return giftPic;
	}

	public int getPrice() {
		return price;
	}

	public int getOrderPrice() {
		return orderPrice;
	}

	public int getRefund() {
		return refund;
	}

	public int getStatus() {
		return status;
	}

	public int getNeedRead() {
		return needRead;
	}
}
