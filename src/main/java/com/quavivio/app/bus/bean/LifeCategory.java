/*
 * A category id and name with two picture strings, pic and map_pic, either of which may be null.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class LifeCategory implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String pic;
	private String map_pic;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPic() {
		return pic;
	}

	public String getMap_pic() {
		return map_pic;
	}
}
