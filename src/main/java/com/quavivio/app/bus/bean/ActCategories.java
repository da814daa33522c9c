/*
 * Holds a list of ActCategory entries; the list stays null until something fills it from outside.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ActCategories implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<ActCategory> categories;

	public ArrayList<ActCategory> getCategories() {
		return categories;
	}
}
