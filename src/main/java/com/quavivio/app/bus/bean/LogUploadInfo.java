/*
 * Serializable holder for an array of local file paths and one extra string, filled only through
 * its setters.
 */
package com.quavivio.app.bus.bean;

import android.content.Context;

import java.io.Serializable;

public class LogUploadInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String[] local_path;
	private String extra;

	public LogUploadInfo(Context context) {
	}

	/**
	 * Keeps the caller's array itself, so later changes to that array show here.
	 */
	public void setLocal_path(String[] local_path) {
		this.local_path = local_path;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
