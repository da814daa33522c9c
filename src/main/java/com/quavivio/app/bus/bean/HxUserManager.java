package com.quavivio.app.bus.bean;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.hyphenate.chat.EMClient;
import com.quavivio.app.bus.db.HxDBUser;
import com.zenvelia.util.ImUserCache;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of Hyphenate (Easemob) groups as app users. Group facts come from the Hyphenate
 * client's local copy; users from ImUserCache.
 */
public class HxUserManager {

	public interface MembersCallback {
		void onMembersLoaded(List<HxDBUser> users);
	}

	private static HxUserManager instance;

	private final Handler handler;

	private HxUserManager() {
		HandlerThread thread = new HandlerThread("HxUserManager");
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	public static synchronized HxUserManager getInstance() {
		if (instance == null) {
			instance = new HxUserManager();
		}
		return instance;
	}

	/**
	 * Runs posted work on the manager's own background thread.
	 */
	public Handler getHandler() {
		return handler;
	}

	public String getGroupOwner(String groupId) {
		return EMClient.getInstance().groupManager().getGroup(groupId).getOwner();
	}

	/**
	 * The member ids of the local copy of the group, in a list the caller may change.
	 */
	public List<String> getGroupMemberIds(String groupId) {
		return new ArrayList<String>(EMClient.getInstance().groupManager().getGroup(groupId).getMembers());
	}

	/**
	 * One user for each distinct id, the owner included, in the order of the ids. A user the
	 * device does not know yet is named by its uid.
	 */
	public void loadUsers(List<String> ids, String owner, MembersCallback callback) {
		List<String> distinct = new ArrayList<String>();
		if (!TextUtils.isEmpty(owner)) {
			distinct.add(owner);
		}
		for (String id : ids) {
			if (!distinct.contains(id)) {
				distinct.add(id);
			}
		}
		List<HxDBUser> users = new ArrayList<HxDBUser>();
		for (String id : distinct) {
			User user = ImUserCache.getCachedUser(id);
			if (user != null) {
				users.add(new HxDBUser(user));
			} else {
				HxDBUser dbUser = ImUserCache.getInstance().getDbUser(id);
				users.add(dbUser != null ? dbUser : new HxDBUser(new User(id, id, null)));
			}
		}
		callback.onMembersLoaded(users);
	}
}
