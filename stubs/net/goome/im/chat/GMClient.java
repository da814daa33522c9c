// Stand-in for the goome IM SDK (net.goome.im, the maker's own IM client, which talks to the maker's IM server): no
// server is reachable, so sign-in and every server call report a GMError; no session ever starts.
package net.goome.im.chat;

import net.goome.im.GMCallBack;
import net.goome.im.GMError;
import net.goome.im.GMValueCallBack;

public class GMClient {

	private static final GMClient INSTANCE = new GMClient();

	private final GMChatManager chatManager = new GMChatManager();
	private final GMChatRoomManager chatroomManager = new GMChatRoomManager();
	private final GMContactManager contactManager = new GMContactManager();

	public static GMClient getInstance() {
		return INSTANCE;
	}

	/** The error every call that needs the IM server reports. */
	static GMError noServer() {
		return new GMError(-1, "no IM server is reachable");
	}

	public GMChatManager chatManager() {
		return chatManager;
	}

	public GMChatRoomManager chatroomManager() {
		return chatroomManager;
	}

	public GMContactManager contactManager() {
		return contactManager;
	}

	// Sign-in never succeeds, so the client is never set up, has no session and no current user.

	public boolean isInited() {
		return false;
	}

	public boolean hasLogin() {
		return false;
	}

	public boolean isAnoymous() {
		return false;
	}

	public long getCurrentUserId() {
		return 0;
	}

	public GMChatroomMemberInfo getAnoymousUserInfo() {
		return null;
	}

	public void login(long uid, String ticket, GMCallBack callback) {
		callback.onError(noServer());
	}

	public void loginAnoymous(GMCallBack callback) {
		callback.onError(noServer());
	}

	/** There is never a session to end, so logging out succeeds at once. */
	public void logout(boolean unbind, GMCallBack callback) {
		callback.onSuccess();
	}

	public void getPushNotificationSwitchFromServer(GMConstant.PushSwitch pushSwitch, GMValueCallBack callback) {
		callback.onError(noServer());
	}

	public void setPushNotificationSwitchToServer(GMConstant.PushSwitch pushSwitch, boolean on, GMValueCallBack callback) {
		callback.onError(noServer());
	}
}
