/*
 * A mutable description of one image: a source string, a domain and path, width and height, a net
 * flag and an add-button flag. Every field has a setter, so entries can be built in code as well
 * as filled from outside.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class ImageInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String source_image;
	private String domain;
	private String img_path;
	private int width;
	private int height;
	private boolean net;
	/**
	 * A public field, read by isAddButton() and set by setAddButton(), but also writable directly,
	 * so changes need not pass through the setter.
	 */
	public boolean isAddButton;

	public String getSource_image() {
		return source_image;
	}

	public void setSource_image(String source_image) {
		this.source_image = source_image;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getImg_path() {
		return img_path;
	}

	public void setImg_path(String img_path) {
		this.img_path = img_path;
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

	public boolean isNet() {
		return net;
	}

	public void setNet(boolean net) {
		this.net = net;
	}

	public boolean isAddButton() {
		return isAddButton;
	}

	/**
	 * The parameter shadows the field, so this. is required; without it the assignment would only
	 * change the parameter.
	 */
	public void setAddButton(boolean isAddButton) {
		this.isAddButton = isAddButton;
	}
}
