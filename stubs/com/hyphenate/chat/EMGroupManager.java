// Stand-in for Hyphenate/Easemob EMGroupManager (groups come from the Easemob servers, not reachable here): every group is empty.
package com.hyphenate.chat;

public class EMGroupManager {

	public EMGroup getGroup(String groupId) {
		return new EMGroup();
	}

	public EMGroup getGroupFromServer(String groupId) {
		return new EMGroup();
	}
}
