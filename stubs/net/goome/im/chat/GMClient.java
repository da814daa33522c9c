// Stand-in for the goome IM SDK (net.goome.im, the maker's own IM client, which talks to the maker's IM server): the
// stand-in bus server plays the IM server (see ImServer). Signing in as the app's user (uid and ticket) starts a session
// for that user until logout: while it is open the client fetches the user's messages from the server about every
// half second, and with them the pushes the server made for the user, which it hands to the app as the SDK's push
// channel does (push). The anonymous sign-in fails (the bus server knows only the app's users).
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
	private String ticket;
	private Thread poller;
	/** The app that signed in: its process ends the session's polling (under a test host, another app may follow). */
	private android.app.Application app;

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
			boolean changed = currentUserId != uid;
			if (changed) {
				chatManager.clear();
				chatroomManager.clear();
				contactManager.clear();
			}
			currentUserId = uid;
			this.ticket = ticket;
			if (changed) {
				background(new Runnable() {
					@Override
					public void run() {
						contactManager.load();
						chatroomManager.load();
					}
				});
			}
			if (poller == null || app != android.app.ActivityThread.currentApplication()) {
				app = android.app.ActivityThread.currentApplication();
				poller = new Thread(new Runnable() {
					@Override
					public void run() {
						poll();
					}
				}, "gmim-poll");
				poller.setDaemon(true);
				poller.start();
			}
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
			ticket = null;
			poller = null;
		}
		chatManager.clear();
		chatroomManager.clear();
		contactManager.clear();
		callback.onSuccess();
	}

	private static final java.util.concurrent.ExecutorService WORKER = java.util.concurrent.Executors
			.newSingleThreadExecutor(new java.util.concurrent.ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "gmim-worker");
					t.setDaemon(true);
					return t;
				}
			});

	/** Calls that talk to the server run on the client's worker thread and answer their callbacks from there. */
	static void background(Runnable task) {
		WORKER.execute(task);
	}

	synchronized String getTicket() {
		return ticket;
	}

	/** Fetches the user's new messages until the session ends. */
	private void poll() {
		while (true) {
			synchronized (this) {
				if (poller != Thread.currentThread() || app != android.app.ActivityThread.currentApplication()) {
					return;
				}
			}
			chatManager.fetch();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * Hands a push of the push service (a message the app's push receiver reads) to the app, as the SDK's push channel
	 * does: the broadcast com.quavivio.app.ON_PUSH_NOTIFICATION with the message as im_push_msg, sent on the main thread.
	 */
	static void push(final String message) {
		final android.app.Application app = INSTANCE.app;
		new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				app.sendBroadcast(new android.content.Intent("com.quavivio.app.ON_PUSH_NOTIFICATION")
						.setPackage(app.getPackageName()).putExtra("im_push_msg", message));
			}
		});
	}

	/** The switch as the server keeps it for the user (a Boolean); on until set off. */
	public void getPushNotificationSwitchFromServer(final GMConstant.PushSwitch pushSwitch, final GMValueCallBack callback) {
		background(new Runnable() {
			@Override
			public void run() {
				getPushSwitch(pushSwitch, callback);
			}
		});
	}

	private void getPushSwitch(GMConstant.PushSwitch pushSwitch, GMValueCallBack callback) {
		GMError[] error = new GMError[1];
		Object settings = ImServer.call("im_settings", error);
		if (settings == null) {
			callback.onError(error[0]);
			return;
		}
		callback.onSuccess(((org.json.JSONObject) settings).optBoolean("push_" + pushSwitch.name(), true));
	}

	public void setPushNotificationSwitchToServer(final GMConstant.PushSwitch pushSwitch, final boolean on,
			final GMValueCallBack callback) {
		background(new Runnable() {
			@Override
			public void run() {
				setPushSwitch(pushSwitch, on, callback);
			}
		});
	}

	private void setPushSwitch(GMConstant.PushSwitch pushSwitch, boolean on, GMValueCallBack callback) {
		GMError[] error = new GMError[1];
		Object settings = ImServer.call("im_settings", error, "set", "{\"push_" + pushSwitch.name() + "\":" + on + "}");
		if (settings == null) {
			callback.onError(error[0]);
			return;
		}
		callback.onSuccess(new GMError(0, ""));
	}
}
