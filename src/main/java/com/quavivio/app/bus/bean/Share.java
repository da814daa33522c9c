/*
 * Read-only serializable share block with title, description, url and pic strings; LotteryDetail
 * carries one.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class Share implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String description;
	private String url;
	private String pic;

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public String getPic() {
		return pic;
	}
}
