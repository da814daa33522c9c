// Stand-in for the goome IM SDK (net.goome.im, the maker's own IM client): a chat room as the client stores it (the
// settings the user makes in it are kept by the server, see GMChatRoomManager).
package net.goome.im.chat;

public class GMChatRoom {

	private long chatroomId;
	private String subject;
	private long owner;
	private long[] adminList = new long[0];
	private long lastTimeToGetMemberListFromServer;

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
}
