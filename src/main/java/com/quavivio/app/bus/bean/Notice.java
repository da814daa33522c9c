/*
 * Serializable notice record with public fields, built either empty or from a JSONObject whose
 * keys match the field names one to one.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Notice implements Serializable {
	private static final long serialVersionUID = -5395480441895863277L;

	public String id;
	public String eid;
	public String name;
	public String title;
	public String content;
	public int type; // 1文字，2网址，3应用
	public long from;
	public long to;
	public long modifytime;
	public String url; // 调转用的地址

	/**
	 * Not read from JSON, so it starts false in both constructors.
	 */
	public boolean expend;

	public Notice() {
	}

	/**
	 * Every field is read with an opt* call, so a missing key gives an empty string or zero
	 * instead of throwing, and the declared JSONException is never raised by these lines.
	 */
	public Notice(JSONObject jobject) throws JSONException {
		id = jobject.optString("id");
		eid = jobject.optString("eid");
		name = jobject.optString("name");
		title = jobject.optString("title");
		content = jobject.optString("content");
		type = jobject.optInt("type");
		from = jobject.optLong("from");
		to = jobject.optLong("to");
		modifytime = jobject.optLong("modifytime");
		url = jobject.optString("url");
	}
}
