/*
 * Read-only serializable pair of a Readpos and a list of Section entries, both returned by
 * reference.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Sections implements Serializable {

	private static final long serialVersionUID = 1L;

	private Readpos readpos;
	private ArrayList<Section> sections;

	public Readpos getReadpos() {
		return readpos;
	}

	public ArrayList<Section> getSections() {
		return sections;
	}
}
