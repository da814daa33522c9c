// Stand-in for the goome IM SDK (net.goome.im, the maker's own IM client, which talks to the maker's IM server): no
// server is reachable, so every server call reports a GMError. Signing in as the app's user (uid and ticket) works
// locally: it starts a session for that user until logout; the anonymous sign-in still fails.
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

	private long currentUserId;

	/** Set up and signed in while a session for a user is open. */
	public synchronized boolean isInited() {
		return currentUserId != 0;
	}

	public synchronized boolean hasLogin() {
		return currentUserId != 0;
	}

	public boolean isAnoymous() {
		return false;
	}

	public synchronized long getCurrentUserId() {
		return currentUserId;
	}

	public GMChatroomMemberInfo getAnoymousUserInfo() {
		return null;
	}

	/** Opens the session of the app's user: any uid with a ticket. */
	public void login(long uid, String ticket, GMCallBack callback) {
		if (uid <= 0 || ticket == null || ticket.isEmpty()) {
			callback.onError(new GMError(-1, "no user"));
			return;
		}
		synchronized (this) {
			currentUserId = uid;
		}
		callback.onSuccess();
	}

	public void loginAnoymous(GMCallBack callback) {
		callback.onError(noServer());
	}

	/** Ends the session, if any; it always succeeds. */
	public void logout(boolean unbind, GMCallBack callback) {
		synchronized (this) {
			currentUserId = 0;
		}
		callback.onSuccess();
	}

	public void getPushNotificationSwitchFromServer(GMConstant.PushSwitch pushSwitch, GMValueCallBack callback) {
		callback.onError(noServer());
	}

	public void setPushNotificationSwitchToServer(GMConstant.PushSwitch pushSwitch, boolean on, GMValueCallBack callback) {
		callback.onError(noServer());
	}
}
