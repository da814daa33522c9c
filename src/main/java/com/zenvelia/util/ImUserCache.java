package com.zenvelia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.db.HxDBUser;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.widget.VRoundImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.goome.im.chat.GMConstant;
import net.goome.im.chat.GMMessage;

/**
 * The users met in IM chats, by uid: kept in memory, and on the device (as JSON in private
 * preferences) so they outlive the process. A user known in neither place is asked from the
 * server (user info, request type 1032). Also owns a background thread for IM work.
 */
public class ImUserCache implements RequestService.ResponseCallback {

	public interface UserCallback {
		/**
		 * Called on the main thread; user is null when the server gave no user.
		 */
		void onUserLoaded(User user);
	}

	private static final String PREFS_NAME = "im_users";

	private static final Map<String, User> users = new ConcurrentHashMap<String, User>();
	private static ImUserCache instance;

	private final Handler handler;
	private final Gson gson = new Gson();
	/**
	 * Server requests under way, by request id.
	 */
	private final Map<Integer, UserCallback> requests = new HashMap<Integer, UserCallback>();

	private ImUserCache() {
		HandlerThread thread = new HandlerThread("ImUserCache");
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	public static synchronized ImUserCache getInstance() {
		if (instance == null) {
			instance = new ImUserCache();
		}
		return instance;
	}

	/**
	 * The user held in memory, or null.
	 */
	public static User getCachedUser(String uid) {
		return users.get(uid);
	}

	/**
	 * Runs posted work on the cache's own background thread.
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * The user stored on the device, or null.
	 */
	public HxDBUser getDbUser(String uid) {
		String json = getPrefs(BusOnlineApp.mApp).getString(uid, null);
		return json == null ? null : new HxDBUser(gson.fromJson(json, User.class));
	}

	public void saveUser(User user) {
		users.put(user.getUid(), user);
		getPrefs(BusOnlineApp.mApp).edit().putString(user.getUid(), gson.toJson(user)).apply();
	}

	/**
	 * From memory, else from the device, else from the server with the given ticket (null: the
	 * signed-in user's).
	 */
	public void loadUser(String uid, String ticket, UserCallback callback) {
		User user = getCachedUser(uid);
		if (user == null) {
			HxDBUser dbUser = getDbUser(uid);
			if (dbUser != null) {
				user = dbUser.getUser();
				users.put(uid, user);
			}
		}
		if (user != null) {
			callback.onUserLoaded(user);
			return;
		}
		RequestService service = RequestService.getInstance(BusOnlineApp.mApp);
		service.registerCallback(this);
		synchronized (requests) {
			int requestId = service.getUserInfo(hashCode(), uid, ticket != null ? ticket : AppUtils.getTicket());
			requests.put(requestId, callback);
		}
	}

	@Override
	public void callback(Response response) {
		if (response.requestType != 1032) {
			return;
		}
		UserCallback callback;
		synchronized (requests) {
			callback = requests.remove(response.messageid);
		}
		if (callback == null) {
			return;
		}
		if (response.success && response.data instanceof User) {
			User user = (User) response.data;
			saveUser(user);
			callback.onUserLoaded(user);
		} else {
			callback.onUserLoaded(null);
		}
	}

	/**
	 * Forgets the users held in memory.
	 */
	public void clear() {
		users.clear();
	}

	/**
	 * Forgets the users in memory and on the device (at logout).
	 */
	public void clear(Context context) {
		clear();
		getPrefs(context).edit().clear().apply();
	}

	/**
	 * Shows the other user of a one-to-one conversation, found from its last message: the
	 * nickname the message carries at once, then the loaded user's name and avatar.
	 */
	public static void showUserInfo(final Context context, final TextView nameView, final VRoundImageView avatarView,
			final int avatarSize, GMMessage lastMessage) {
		if (lastMessage == null) {
			nameView.setText("");
			avatarView.setImageResource(R.drawable.login_icon);
			return;
		}
		final String uid = ConversationIdUtil.toUserId(lastMessage.getConversationId(), GMConstant.ConversationType.CHAT);
		nameView.setTag(uid);
		avatarView.setImageResource(R.drawable.login_icon);
		nameView.setText(lastMessage.getDirection() == GMConstant.MsgDirection.RECEIVE
				? ConversationIdUtil.getStringAttribute(lastMessage, "goome.ext.nickname", "") : "");
		getInstance().loadUser(uid, null, new UserCallback() {
			@Override
			public void onUserLoaded(User user) {
				// The view may show another conversation by now.
				if (user == null || !uid.equals(nameView.getTag())) {
					return;
				}
				nameView.setText(user.getName());
				avatarView.setUserData(user.getImg(), avatarSize, user.getVtype(),
						context.getResources().getDimensionPixelSize(R.dimen.v_small_size));
			}
		});
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
