/*
 * Read-only serializable record for one lottery: title, pic, prize name and num, endtime, jump
 * link, colour strings, pay_type and cost, a Share block and the winners list. With no setters or
 * constructor, every getter returns its Java default (null or 0) until the object is filled by
 * deserialization or reflection.
 */
package com.quavivio.app.bus.bean;

import com.quavivio.app.redpacket.util.WinnerInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class LotteryDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String pic;
	private String prize_name;
	private int num;
	private long endtime;
	private String jumpurl;
	private String bg_color;
	private String font_color;
	private int pay_type;
	private long cost;
	private Share share;
	private ArrayList<WinnerInfo> winners;

	public String getTitle() {
		return title;
	}

	public String getPic() {
		return pic;
	}

	public String getPrize_name() {
		return prize_name;
	}

	public int getNum() {
		return num;
	}

	public long getEndtime() {
		return endtime;
	}

	public String getJumpurl() {
		return jumpurl;
	}

	public String getBg_color() {
		return bg_color;
	}

	public String getFont_color() {
		return font_color;
	}

	public int getPay_type() {
		return pay_type;
	}

	public long getCost() {
		return cost;
	}

	public Share getShare() {
		return share;
	}

	/**
	 * Returns the list held by this object, not a copy, so a caller that edits it changes this
	 * record.
	 */
	public ArrayList<WinnerInfo> getWinners() {
		return winners;
	}
}
