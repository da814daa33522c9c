// Stand-in for Hyphenate/Easemob EMGroup (a group of the Easemob IM service): a group with no owner, admins or members.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {

	private final List<String> members = new ArrayList<String>();
	private final List<String> adminList = new ArrayList<String>();
	private final String owner = "";

	public List<String> getMembers() {
		return new ArrayList<String>(members);
	}

	public List<String> getAdminList() {
		return new ArrayList<String>(adminList);
	}

	public String getOwner() {
		return owner;
	}

	public int getMemberCount() {
		return members.size();
	}
}
