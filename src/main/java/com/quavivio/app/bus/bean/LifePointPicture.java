/*
 * Holds one picture string, null until filled from outside.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class LifePointPicture implements Serializable {

	private static final long serialVersionUID = 1L;

	private String picture;

	public String getPicture() {
		return picture;
	}
}
