// Stand-in for the goome IM SDK (net.goome.im, the maker's own IM client): one member of a chat room.
package net.goome.im.chat;

public class GMChatroomMemberInfo {

	private long uid;
	private String nickname;
	private String avatar;

	GMChatroomMemberInfo(long uid, String nickname, String avatar) {
		this.uid = uid;
		this.nickname = nickname;
		this.avatar = avatar;
	}

	public long getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}
}
