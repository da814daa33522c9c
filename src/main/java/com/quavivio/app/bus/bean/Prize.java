/*
 * Read-only serializable prize: name, pic and desc strings, all null until the object is filled by
 * deserialization or reflection.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class Prize implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String pic;
	private String desc;

	public String getName() {
		return name;
	}

	public String getPic() {
		return pic;
	}

	public String getDesc() {
		return desc;
	}
}
