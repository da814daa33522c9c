/*
 * Serializable cash-back data holding a task list and a gift detail.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CashBackInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<CashBackTaskInfo> task_list;
	private GiftDetailNew gift_detail;

	public GiftDetailNew getGift_detail() {
		return gift_detail;
	}

	public void setGift_detail(GiftDetailNew gift_detail) {
		this.gift_detail = gift_detail;
	}

	public ArrayList<CashBackTaskInfo> getTask_list() {
		// A null list gives a new empty list that is not stored, so adding to the returned list
		// changes nothing here until setTask_list is called.
		return task_list == null ? new ArrayList<CashBackTaskInfo>() : task_list;
	}

	public void setTask_list(ArrayList<CashBackTaskInfo> task_list) {
		this.task_list = task_list;
	}
}
