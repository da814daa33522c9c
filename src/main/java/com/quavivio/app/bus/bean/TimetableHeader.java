/*
 * Serializable title-and-mark pair fixed at construction; without setters, neither value changes
 * afterwards.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class TimetableHeader implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String mark;

	public TimetableHeader(String title, String mark) {
		this.title = title;
		this.mark = mark;
	}

	public String getTitle() {
		return title;
	}

	public String getMark() {
		return mark;
	}
}
