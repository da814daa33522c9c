/*
 * Read-only serializable position marker: an id, a double pointer, a type string and an end flag.
 * Sections, Topics, TopicIds, Users and MyActivities each carry one next to their list.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class Readpos implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private double pointer;
	private String type;
	private boolean end;

	public String getId() {
		return id;
	}

	public double getPointer() {
		return pointer;
	}

	public String getType() {
		return type;
	}

	public boolean getEnd() {
		return end;
	}
}
