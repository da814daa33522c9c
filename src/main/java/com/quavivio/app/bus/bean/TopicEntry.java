/*
 * Mutable holder for one topic record: a count, a timestamp, text content, an image URL, an
 * address, an int type and an extra string. It is filled either all at once through the
 * seven-argument constructor or field by field through the setters.
 */
package com.quavivio.app.bus.bean;

public class TopicEntry {

	/**
	 * count and timestamp are boxed, so they stay null after the no-argument constructor; type is
	 * a primitive and defaults to 0.
	 */
	private Integer count;
	private Long timestamp;
	private String content;
	private String imageUrl;
	private String address;
	private int type;
	private String extra;

	public TopicEntry() {
		super();
	}

	public TopicEntry(Integer count, Long timestamp, String content, String imageUrl,String address,int type ,String extra) {
		super();
		this.count = count;
		this.timestamp = timestamp;
		this.content = content;
		this.imageUrl = imageUrl;
		this.address = address;
		this.type = type;
		this.extra = extra;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
