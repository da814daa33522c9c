/*
 * Groups CashBackOrderInfo orders under a group name and an int status; the order list may be null
 * rather than empty, so check it before iterating.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CashBackTaskInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int status;
	private String group_name;
	private ArrayList<CashBackOrderInfo> order_list;

	public int getStatus() {
		return status;
	}

	public String getGroup_name() {
		return group_name;
	}

	public ArrayList<CashBackOrderInfo> getOrder_list() {
		return order_list;
	}
}
