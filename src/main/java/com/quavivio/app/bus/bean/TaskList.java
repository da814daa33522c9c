/*
 * Serializable page of tasks: a TaskItem list that Gson reads from the task_list key, plus a
 * Readpos for paging.
 */
package com.quavivio.app.bus.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TaskList implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("task_list")
	private ArrayList<TaskItem> taskList;
	// 分页信息
	private Readpos readpos;

	public ArrayList<TaskItem> getTaskList() {
		return taskList;
	}

	public void setTaskList(ArrayList<TaskItem> taskList) {
		this.taskList = taskList;
	}

	public Readpos getReadpos() {
		return readpos;
	}

	public void setReadpos(Readpos readpos) {
		this.readpos = readpos;
	}

	/**
	 * Prints both fields, relying on the toString of the list's TaskItem entries and of Readpos.
	 */
	@Override
	public String toString() {
		return "TaskList{" +
				"taskList=" + taskList +
				", readpos=" + readpos +
				'}';
	}
}
