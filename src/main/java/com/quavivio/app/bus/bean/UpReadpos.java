/*
 * Read-only serializable pair of an id and a double pointer, matching the first two fields of
 * Readpos.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class UpReadpos implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private double pointer;

	public String getId() {
		return id;
	}

	public double getPointer() {
		return pointer;
	}
}
