/*
 * A serializable holder for one name string, null until filled from outside.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class Champion implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	public String getName() {
		return name;
	}
}
