/*
 * Serializable pair that joins one SubTaskDetail and one SubGiftDetail for a single task; either
 * stays null until set.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class TaskDetailMain  implements Serializable{
	private static final long serialVersionUID = 1L;
	private SubTaskDetail task_detail;
	private SubGiftDetail gift_detail;
	public SubTaskDetail getTask_detail() {
		return task_detail;
	}
	public void setTask_detail(SubTaskDetail task_detail) {
		this.task_detail = task_detail;
	}
	public SubGiftDetail getGift_detail() {
		return gift_detail;
	}
	public void setGift_detail(SubGiftDetail gift_detail) {
		this.gift_detail = gift_detail;
	}
	
}
