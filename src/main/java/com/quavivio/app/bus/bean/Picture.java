/*
 * Mutable serializable picture record: a picture string, a thumbnail URL and int width and height.
 * User keeps a list of these as its background.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class Picture implements Serializable {

	private static final long serialVersionUID = 1L;

	private String picture;
	private String thumbnailUrl;
	/**
	 * Width and height stay 0 until set, and no range check is made, so a negative value is kept
	 * as given.
	 */
	private int width;
	private int height;

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
