/*
 * Holds a title, a description and an icon resource id in public fields, all set together by the
 * single constructor.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class LineFeedback implements Serializable {

	private static final long serialVersionUID = -4807846235464016264L;

	public String title;
	public String desc;
	public int iconResId;

	public LineFeedback(String title, String desc, int iconResId) {
		super();
		this.title = title;
		this.desc = desc;
		this.iconResId = iconResId;
	}
}
