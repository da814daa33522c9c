/*
 * Serializable splash advertisement with public fields for id, image address, jump address, site
 * name, type and md5. toString prints every field except md5.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

/**
 * 开屏广告
 */
public class Adver implements Serializable {

	private static final long serialVersionUID = 1L;
	public int adverId;// 广告id
	public String adverUrl;// 广告图片地址
	public String adverJpumpUrl;// 广告跳转地址
	public String name;// 网站名
	public int type;
	public String md5;

	@Override
	public String toString() {
		return "Adver [adverId=" + adverId + ", adverUrl=" + adverUrl + ", adverJpumpUrl=" + adverJpumpUrl + ", name="
				+ name + ", type=" + type + "]";
	}

}
