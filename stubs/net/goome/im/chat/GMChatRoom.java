// Stand-in for the goome IM SDK (net.goome.im, the maker's own IM client): a chat room as the client stores it, with the
// settings the user made in it.
package net.goome.im.chat;

import java.util.HashMap;
import java.util.Map;

public class GMChatRoom {

	private long chatroomId;
	private String subject;
	private long owner;
	private long[] adminList = new long[0];
	private long lastTimeToGetMemberListFromServer;
	private GMChatroomMemberInfo ownInfo;
	private boolean pushOn = true;
	private boolean forbidViewMainpage;
	private final Map<Long, Integer> mutes = new HashMap<Long, Integer>();

	GMChatRoom(long chatroomId, String subject, long owner) {
		this.chatroomId = chatroomId;
		this.subject = subject;
		this.owner = owner;
	}

	public long getChatroomId() {
		return chatroomId;
	}

	public String getSubject() {
		return subject;
	}

	public long getOwner() {
		return owner;
	}

	public long[] getAdminList() {
		return adminList;
	}

	public long getLastTimeToGetMemberListFromServer() {
		return lastTimeToGetMemberListFromServer;
	}

	void setLastTimeToGetMemberListFromServer(long time) {
		lastTimeToGetMemberListFromServer = time;
	}

	GMChatroomMemberInfo getOwnInfo() {
		return ownInfo;
	}

	void setOwnInfo(GMChatroomMemberInfo ownInfo) {
		this.ownInfo = ownInfo;
	}

	boolean isPushOn() {
		return pushOn;
	}

	void setPushOn(boolean pushOn) {
		this.pushOn = pushOn;
	}

	boolean isForbidViewMainpage() {
		return forbidViewMainpage;
	}

	void setForbidViewMainpage(boolean forbid) {
		forbidViewMainpage = forbid;
	}

	synchronized void mute(long uid, int duration) {
		mutes.put(uid, duration);
	}
}
