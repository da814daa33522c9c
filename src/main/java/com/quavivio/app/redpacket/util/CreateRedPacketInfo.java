/*
 * Collects the settings for a new red packet; it has setters and no getters, so its private values
 * leave the object only through serialization or reflection.
 */
package com.quavivio.app.redpacket.util;

import java.io.Serializable;

public class CreateRedPacketInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A long, matching the amount fields of RedPacketInfo, while packet_num and the other counts
	 * are ints.
	 */
	private long amount;
	private int packet_num;
	private int packet_type;
	private int display_type;
	private String hello_words;
	/**
	 * specified_id is a String, unlike the int fields around it.
	 */
	private String specified_id;
	private int pay_type;
	private int pay_channel;

	public void setAmount(long amount) {
		this.amount = amount;
	}

	public void setPacket_num(int packet_num) {
		this.packet_num = packet_num;
	}

	public void setPacket_type(int packet_type) {
		this.packet_type = packet_type;
	}

	public void setDisplay_type(int display_type) {
		this.display_type = display_type;
	}

	public void setHello_words(String hello_words) {
		this.hello_words = hello_words;
	}

	public void setSpecified_id(String specified_id) {
		this.specified_id = specified_id;
	}

	public void setPay_type(int pay_type) {
		this.pay_type = pay_type;
	}

	public void setPay_channel(int pay_channel) {
		this.pay_channel = pay_channel;
	}
}
