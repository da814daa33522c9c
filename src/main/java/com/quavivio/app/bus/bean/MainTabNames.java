/*
 * String keys naming the main screen tabs: traffic, transfer, community, mine and gift.
 */
package com.quavivio.app.bus.bean;

public class MainTabNames {
	public static final String TYPE_TRAFFIC = "traffic"; //出行模式
	public static final String TYPE_TRANSFER = "transfer";
	public static final String TYPE_COMMUNITY = "community"; //社区
	public static final String TYPE_MINE = "mine"; //我
	public static final String TYPE_GIFT = "gift"; //礼品

}
