/*
 * Serializable holder for a list of ActContent items, where getList creates and stores an empty
 * list on first use, so it never returns null.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ActContents implements Serializable {

	private static final long serialVersionUID = 354561564986888L;

	private ArrayList<ActContent> list;

	public ArrayList<ActContent> getList() {
		return list == null ? list = new ArrayList<ActContent>() : list;
	}

	public void setList(ArrayList<ActContent> list) {
		this.list = list;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
