/*
 * Carries the outcome of a draw: a status code, a grab_status, a num count, a prize, a list of
 * winners and a response object from the pay package. Every field has a plain getter/setter pair.
 */
package com.quavivio.app.bus.bean;

import com.quavivio.app.pay.GoomePayRsp;
import com.quavivio.app.redpacket.util.WinnerInfo;

import java.io.Serializable;
import java.util.List;

public class LotteryResult implements Serializable {
	private static final long serialVersionUID = 1L;
	// 1 抽奖成功
	public static final int STATUS_WIN = 1;
	// 0 没中奖
	public static final int STATUS_LOSE = 0;
	// 2 没有抽奖机会
	public static final int STATUS_NO_CHANCE = 2;
	// 3 资产余额不足
	public static final int STATUS_NO_BALANCE = 3;
	
	/**
	 * Compared against the STATUS_ constants above. setStatus accepts any int, so a value outside
	 * 0 to 3 matches none of them.
	 */
	private int status;
	/**
	 * grab_status has no constants of its own and is stored apart from status.
	 */
	private int grab_status;
	private int num;
	private GoomePayRsp goome_rsp;
	private Prize prize;
	
	/**
	 * Null unless set, and the list is held as given.
	 */
	private List<WinnerInfo> winners;
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getGrab_status() {
		return grab_status;
	}
	public void setGrab_status(int grab_status) {
		this.grab_status = grab_status;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public GoomePayRsp getGoome_rsp() {
		return goome_rsp;
	}
	public void setGoome_rsp(GoomePayRsp goome_rsp) {
		this.goome_rsp = goome_rsp;
	}
	public Prize getPrize() {
		return prize;
	}
	public void setPrize(Prize prize) {
		this.prize = prize;
	}
	public List<WinnerInfo> getWinners() {
		return winners;
	}
	public void setWinners(List<WinnerInfo> winners) {
		this.winners = winners;
	}
	
	
}
