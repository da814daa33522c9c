/*
 * A serializable id and name pair, read through getters only, since nothing in the class sets
 * them.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class ActCategory implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
