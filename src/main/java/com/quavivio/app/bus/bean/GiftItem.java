/*
 * A gift in a list: id, status, alert text, outbound link data, name, picture, price and refund.
 * price and refund are longs and read 0 when missing.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class GiftItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private int gift_status;
	private String alert_msg;
	/**
	 * out_link_type sits beside two link strings, gift_out_link and taobao_link; which one applies
	 * is not decided in this class.
	 */
	private int out_link_type;
	private String gift_out_link;
	private String taobao_link;
	private String giftName;
	private String pic;
	private long price;
	private long refund;

	public int getId() {
		return id;
	}

	public int getGift_status() {
		return gift_status;
	}

	public String getAlert_msg() {
		return alert_msg;
	}

	public int getOut_link_type() {
		return out_link_type;
	}

	public String getGift_out_link() {
		return gift_out_link;
	}

	public String getTaobao_link() {
		return taobao_link;
	}

	public String getGiftName() {
		return giftName;
	}

	public String getPic() {
		return pic;
	}

	public long getPrice() {
		return price;
	}

	public long getRefund() {
		return refund;
	}
}
