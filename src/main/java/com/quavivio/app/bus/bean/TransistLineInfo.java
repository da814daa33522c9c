/*
 * Serializable pair of start and end LocationInfo for a route. It does not override equals, so two
 * instances match only when they are the same object.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class TransistLineInfo implements Serializable {

	private static final long serialVersionUID = -986771326615628567L;
	
	private LocationInfo mStart;
	private LocationInfo mEnd;
	
	public LocationInfo getStart() {
		return mStart;
	}
	public void setStart(LocationInfo start) {
		this.mStart = start;
	}
	public LocationInfo getEnd() {
		return mEnd;
	}
	public void setEnd(LocationInfo end) {
		this.mEnd = end;
	}
	
}
