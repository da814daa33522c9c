// Stand-in for the goome IM SDK (net.goome.im, the maker's own IM client): rooms and members come only from the IM
// server, which is not reachable, so the local store stays empty and every server call reports a GMError.
package net.goome.im.chat;

import java.util.ArrayList;
import java.util.List;

import net.goome.im.GMValueCallBack;

public class GMChatRoomManager {

	public GMChatRoom getChatroomInfoFromDB(long chatroomId) {
		return null;
	}

	public List<GMChatroomMemberInfo> getChatroomMemberListFromDB(long chatroomId) {
		return new ArrayList<GMChatroomMemberInfo>();
	}

	public void getChatroomMemberInfo(long chatroomId, long uid, GMValueCallBack callback) {
		callback.onError(GMClient.noServer());
	}

	public void getChatroomMemberListFromServerWithId(long chatroomId, int start, int pageSize, GMValueCallBack callback) {
		callback.onError(GMClient.noServer());
	}

	public void joinChatRoom(long chatroomId, GMValueCallBack callback) {
		callback.onError(GMClient.noServer());
	}

	public void leaveChatRoom(long chatroomId, GMValueCallBack callback) {
		callback.onError(GMClient.noServer());
	}

	public void updateChatroomNicknameAndAvatar(long chatroomId, String nickname, String avatar, GMValueCallBack callback) {
		callback.onError(GMClient.noServer());
	}

	public void updatePushService(long chatroomId, boolean on, GMValueCallBack callback) {
		callback.onError(GMClient.noServer());
	}

	public void muteMember(long chatroomId, long uid, int duration, GMValueCallBack callback) {
		callback.onError(GMClient.noServer());
	}

	public void getForbidenViewMainpageFromServer(long chatroomId, long uid, GMValueCallBack callback) {
		callback.onError(GMClient.noServer());
	}

	public void setFrobidViewMainpage(boolean forbid, long chatroomId, GMValueCallBack callback) {
		callback.onError(GMClient.noServer());
	}
}
