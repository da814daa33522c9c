/*
 * Read-only serializable product entry: an int type code, a title, a picture, price_info text and
 * two link strings, http_url and tb_url. ProductList holds these in a list.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class ProductInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int type;
	private String title;
	private String picture;
	private String price_info;
	private String http_url;
	private String tb_url;

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getPicture() {
		return picture;
	}

	public String getPrice_info() {
		return price_info;
	}

	public String getHttp_url() {
		return http_url;
	}

	public String getTb_url() {
		return tb_url;
	}
}
