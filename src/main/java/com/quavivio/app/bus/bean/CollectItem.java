/*
 * Holds an int type set through setType, beside a three-constant TYPE enum.
 */
package com.quavivio.app.bus.bean;

public class CollectItem {

	private int type;

	public enum TYPE {
		ITEM_EMPTY, ITEM_NONEMPTY, ITEM_BOTTOM
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
