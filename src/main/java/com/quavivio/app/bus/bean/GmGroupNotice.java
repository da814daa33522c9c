/*
 * A group notice with a title, content and a list of GmHyperlink entries that may be null.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GmGroupNotice implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String content;
	private ArrayList<GmHyperlink> hyperlink;

	/**
	 * Each link has an int type with a name, a URL and a uid; both url and uid are kept, and which
	 * one to read for a given type is left to callers.
	 */
	public static class GmHyperlink implements Serializable {

		private static final long serialVersionUID = 1L;

		private int type;
		private String name;
		private String url;
		private String uid;

		public int getType() {
			return type;
		}

		public String getName() {
			return name;
		}

		public String getUrl() {
			return url;
		}

		public String getUid() {
			return uid;
		}
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public ArrayList<GmHyperlink> getHyperlink() {
		return hyperlink;
	}
}
