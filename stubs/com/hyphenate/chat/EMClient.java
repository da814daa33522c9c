// Stand-in for Hyphenate/Easemob EMClient (an IM client for the Easemob servers, not reachable here): gives the group manager.
package com.hyphenate.chat;

public class EMClient {

	private static final EMClient INSTANCE = new EMClient();

	private final EMGroupManager groupManager = new EMGroupManager();

	public static EMClient getInstance() {
		return INSTANCE;
	}

	public EMGroupManager groupManager() {
		return groupManager;
	}
}
