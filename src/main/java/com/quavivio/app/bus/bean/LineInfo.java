/*
 * Holds a line's name, id, isOpen flag and originalName in public fields, plus a BusLine for each
 * direction (Dir0BusLine, Dir1BusLine).
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class LineInfo implements Serializable {
	private static final long serialVersionUID = 2154344475273231656L;

	public String name;
	public String id;
	public int isOpen;
	public String originalName;

	public BusLine Dir0BusLine;
	public BusLine Dir1BusLine;
}
