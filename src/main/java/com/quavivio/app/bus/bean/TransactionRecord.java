/*
 * One entry in a list of money records, carrying its kind, the id of its source record, time,
 * detail url, description, amount and direction, plus optional activity or red-packet detail.
 * Values are fixed at construction, and the class has getters only.
 */
package com.quavivio.app.bus.bean;

import com.quavivio.app.redpacket.util.RedPacketInfo;

import java.io.Serializable;

public class TransactionRecord implements Serializable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * money_type values: MONEY_IN (0) for income and MONEY_OUT (1) for spending.
	 */
	public static final int MONEY_IN = 0;
	public static final int MONEY_OUT = 1;
	public static final int RECORD_TYPE_ALL = 0;
	public static final int RECORD_TYPE_REDPACKET = 1;
	public static final int RECORD_TYPE_ACTIVITY = 2;
	

	
	private int type; //记录类型，０表示所有交易记录，１表示只是红包记录，2表示只是活动收益记录
	private long id; //在对应activity/redpacket表中的记录主键
	private long timestamp; //产生该条交易的时间戳
	private String url; //进入该条交易的详情的url
	private String desc; //该条交易的描述
	private String tips; //预留
	private int money_type; //0-收，1-支出
	private long money; //红包数额/活动收益
	private CommunityAct activity; //活动收益/支出的详情
	private RedPacketInfo redpacket; //红包的详情
	
	
	
	/**
	 * Sets every field except activity and redpacket, so records built here return null from
	 * getActivity and getRedpacket.
	 */
	public TransactionRecord(int type, long id, long timestamp, String url,
			String desc, int money_type, long money, String tips) {
		super();
		this.type = type;
		this.id = id;
		this.timestamp = timestamp;
		this.url = url;
		this.desc = desc;
		this.tips = tips;
		this.money_type = money_type;
		this.money = money;
	}

	public int getType() {
		return type;
	}

	public long getId() {
		return id;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getUrl() {
		return url;
	}

	public String getDesc() {
		return desc;
	}

	public String getTips() {
		return tips;
	}
	
	public int getMoney_type() {
		return money_type;
	}
	
	public long getMoney() {
		return money;
	}
	
	public CommunityAct getActivity() {
		return activity;
	}
	
	public RedPacketInfo getRedpacket() {
		return redpacket;
	}
}
