/*
 * Serializable record of public fields, where id starts as an empty string and TOP and EXTENSION
 * are int codes 1 and 2.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class Attrib implements Serializable {

	private static final long serialVersionUID = 1456416121233L;

	public String id="";

	public static final int TOP = 1; //置顶
	public static final int EXTENSION = 2;
	public int label;
	public String title;
	public String url;
	public String citycode;
	public int type;
}
