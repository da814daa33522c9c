/*
 * A picture string with int width and height; both read 0 when unset, so any ratio calculation
 * must guard against zero.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class CommentStepPic implements Serializable {

	private static final long serialVersionUID = 1L;

	private String pic;
	private int width;
	private int height;

	public String getPic() {
		return pic;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
