// Stand-in for the goome IM SDK (net.goome.im, the maker's own IM client): chat rooms. Joining and leaving go to the
// IM server (here the stand-in bus server, see ImServer), which keeps each room's members; the rooms joined and the
// member lists fetched are kept here as the client's local store ("DB"). The room settings the app sets (push, the
// nickname and avatar in the room, who may view one's page, mutes) are kept by the server too (im_room_settings), and the
// member list it gives shows each member's nickname and avatar in the room. A classic room is a persistent group: the
// user is a member of it without joining. At sign-in the client gets the rooms from the server (im_rooms) into its
// store, each with whether the user is in it (a classic room, or one joined before). A chat room not joined yet is
// joined when its conversation is opened (enterLater) and before a message is sent to it (enter).
package net.goome.im.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import net.goome.im.GMError;
import net.goome.im.GMValueCallBack;

public class GMChatRoomManager {

	private final Map<Long, GMChatRoom> rooms = new HashMap<Long, GMChatRoom>();
	private final Map<Long, List<GMChatroomMemberInfo>> members = new HashMap<Long, List<GMChatroomMemberInfo>>();
	/** The rooms of the store that the user is in: joined, or classic. */
	private final java.util.Set<Long> joinedRooms = new java.util.HashSet<Long>();

	public synchronized GMChatRoom getChatroomInfoFromDB(long chatroomId) {
		return rooms.get(chatroomId);
	}

	public synchronized List<GMChatroomMemberInfo> getChatroomMemberListFromDB(long chatroomId) {
		List<GMChatroomMemberInfo> list = members.get(chatroomId);
		return list == null ? new ArrayList<GMChatroomMemberInfo>() : new ArrayList<GMChatroomMemberInfo>(list);
	}

	/** The member's info, from the list on the server. */
	public void getChatroomMemberInfo(final long chatroomId, final long uid, final GMValueCallBack callback) {
		GMClient.background(new Runnable() {
			@Override
			public void run() {
				getChatroomMemberInfoNow(chatroomId, uid, callback);
			}
		});
	}

	private void getChatroomMemberInfoNow(long chatroomId, long uid, GMValueCallBack callback) {
		GMError[] error = new GMError[1];
		List<GMChatroomMemberInfo> list = fetchMembers(chatroomId, error);
		if (list == null) {
			callback.onError(error[0]);
			return;
		}
		for (GMChatroomMemberInfo info : list) {
			if (info.getUid() == uid) {
				callback.onSuccess(info);
				return;
			}
		}
		callback.onError(new GMError(-1, "not a member"));
	}

	/** The whole list comes in one page (a next position of 0); it is kept as the room's local list. */
	public void getChatroomMemberListFromServerWithId(final long chatroomId, final int start, final int pageSize, final GMValueCallBack callback) {
		GMClient.background(new Runnable() {
			@Override
			public void run() {
				getChatroomMemberListFromServerWithIdNow(chatroomId, start, pageSize, callback);
			}
		});
	}

	private void getChatroomMemberListFromServerWithIdNow(long chatroomId, int start, int pageSize, GMValueCallBack callback) {
		GMError[] error = new GMError[1];
		List<GMChatroomMemberInfo> list = fetchMembers(chatroomId, error);
		if (list == null) {
			callback.onError(error[0]);
			return;
		}
		synchronized (this) {
			members.put(chatroomId, list);
			GMChatRoom room = rooms.get(chatroomId);
			if (room != null) {
				room.setLastTimeToGetMemberListFromServer(System.currentTimeMillis());
			}
		}
		callback.onSuccess(new GMPageResult<GMChatroomMemberInfo>(0));
	}

	private List<GMChatroomMemberInfo> fetchMembers(long chatroomId, GMError[] error) {
		Object data = ImServer.call("im_members", error, "room", chatroomId);
		if (!(data instanceof JSONArray)) {
			return null;
		}
		JSONArray array = (JSONArray) data;
		List<GMChatroomMemberInfo> list = new ArrayList<GMChatroomMemberInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject m = array.optJSONObject(i);
			list.add(new GMChatroomMemberInfo(m.optLong("uid"), m.optString("nickname"), m.optString("avatar")));
		}
		return list;
	}

	/** Joins on the server; the room (a GMChatRoom) is kept locally. */
	public void joinChatRoom(final long chatroomId, final GMValueCallBack callback) {
		GMClient.background(new Runnable() {
			@Override
			public void run() {
				joinChatRoomNow(chatroomId, callback);
			}
		});
	}

	private void joinChatRoomNow(long chatroomId, GMValueCallBack callback) {
		GMError[] error = new GMError[1];
		Object data = ImServer.call("im_join", error, "room", chatroomId);
		if (!(data instanceof JSONObject)) {
			callback.onError(error[0]);
			return;
		}
		JSONObject o = (JSONObject) data;
		GMChatRoom room;
		synchronized (this) {
			room = rooms.get(chatroomId);
			if (room == null) {
				room = new GMChatRoom(chatroomId, o.optString("subject"), o.optLong("owner"));
				rooms.put(chatroomId, room);
			}
			joinedRooms.add(chatroomId);
		}
		callback.onSuccess(room);
	}

	/** Joins the chat room now, unless the user is in it already (joined, or a classic room). */
	void enter(long chatroomId) {
		boolean in;
		synchronized (this) {
			in = joinedRooms.contains(chatroomId);
		}
		if (!in) {
			joinChatRoomNow(chatroomId, new GMValueCallBack() {
				@Override
				public void onSuccess(Object value) {
				}

				@Override
				public void onError(GMError error) {
				}
			});
		}
	}

	/** Joins the chat room on the worker thread, unless the user is in it already. */
	void enterLater(final long chatroomId) {
		synchronized (this) {
			if (joinedRooms.contains(chatroomId)) {
				return;
			}
		}
		GMClient.background(new Runnable() {
			@Override
			public void run() {
				enter(chatroomId);
			}
		});
	}

	/** Leaves on the server; the room, its members and its conversation are dropped locally. */
	public void leaveChatRoom(final long chatroomId, final GMValueCallBack callback) {
		GMClient.background(new Runnable() {
			@Override
			public void run() {
				leaveChatRoomNow(chatroomId, callback);
			}
		});
	}

	private void leaveChatRoomNow(long chatroomId, GMValueCallBack callback) {
		GMError[] error = new GMError[1];
		Object data = ImServer.call("im_leave", error, "room", chatroomId);
		if (data == null) {
			callback.onError(error[0]);
			return;
		}
		GMChatRoom room;
		synchronized (this) {
			room = rooms.remove(chatroomId);
			members.remove(chatroomId);
			joinedRooms.remove(chatroomId);
		}
		GMClient.getInstance().chatManager().deleteConversation(String.valueOf(chatroomId), true);
		callback.onSuccess(room);
	}

	/** The user's nickname and avatar in the room, which the room's member list then shows to all. */
	public void updateChatroomNicknameAndAvatar(long chatroomId, String nickname, String avatar, GMValueCallBack callback) {
		JSONObject set = one("nickname", nickname);
		try {
			set.put("avatar", avatar);
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
		saveSettings(chatroomId, set, callback);
	}

	public void updatePushService(long chatroomId, boolean on, GMValueCallBack callback) {
		saveSettings(chatroomId, one("push", on), callback);
	}

	public void muteMember(long chatroomId, long uid, int duration, GMValueCallBack callback) {
		saveSettings(chatroomId, one("mute_" + uid, duration), callback);
	}

	/** Whether uid keeps others in the room from viewing his page, as the server keeps it. */
	public void getForbidenViewMainpageFromServer(final long chatroomId, final long uid, final GMValueCallBack callback) {
		if (joined(chatroomId, callback) == null) {
			return;
		}
		GMClient.background(new Runnable() {
			@Override
			public void run() {
				GMError[] error = new GMError[1];
				Object data = ImServer.call("im_room_settings", error, "room", chatroomId, "uid", uid);
				if (data instanceof JSONObject) {
					callback.onSuccess(((JSONObject) data).optBoolean("forbid_view", false));
				} else {
					callback.onError(error[0]);
				}
			}
		});
	}

	public void setFrobidViewMainpage(boolean forbid, long chatroomId, GMValueCallBack callback) {
		saveSettings(chatroomId, one("forbid_view", forbid), callback);
	}

	private static JSONObject one(String name, Object value) {
		try {
			return new JSONObject().put(name, value);
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The user's settings in a joined room, kept by the server (im_room_settings); a new nickname and avatar also go into
	 * the room's local member list. Then the room to the callback.
	 */
	private void saveSettings(final long chatroomId, final JSONObject set, final GMValueCallBack callback) {
		final GMChatRoom room = joined(chatroomId, callback);
		if (room == null) {
			return;
		}
		GMClient.background(new Runnable() {
			@Override
			public void run() {
				GMError[] error = new GMError[1];
				if (ImServer.call("im_room_settings", error, "room", chatroomId, "set", set.toString()) == null) {
					callback.onError(error[0]);
					return;
				}
				if (set.has("nickname")) {
					synchronized (GMChatRoomManager.this) {
						List<GMChatroomMemberInfo> list = members.get(chatroomId);
						long me = GMClient.getInstance().getCurrentUserId();
						for (int i = 0; list != null && i < list.size(); i++) {
							if (list.get(i).getUid() == me) {
								list.set(i, new GMChatroomMemberInfo(me, set.optString("nickname"),
										set.optString("avatar", list.get(i).getAvatar())));
							}
						}
					}
				}
				callback.onSuccess(room);
			}
		});
	}

	/** The room if joined, else the callback is told. */
	private synchronized GMChatRoom joined(long chatroomId, GMValueCallBack callback) {
		GMChatRoom room = joinedRooms.contains(chatroomId) ? rooms.get(chatroomId) : null;
		if (room == null) {
			callback.onError(new GMError(-1, "not in the room"));
		}
		return room;
	}

	/**
	 * The rooms as the server lists them at sign-in (im_rooms), each with whether the user is in it: a classic room (a
	 * persistent group, a member without joining) or a room joined before is kept locally like a joined room; of the
	 * others the store keeps the room's name and owner.
	 */
	void load() {
		Object data = ImServer.call("im_rooms", new GMError[1]);
		if (data instanceof JSONArray) {
			JSONArray array = (JSONArray) data;
			synchronized (this) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject o = array.optJSONObject(i);
					if (o.optBoolean("member")) {
						joinedRooms.add(o.optLong("id"));
					}
					if (!rooms.containsKey(o.optLong("id"))) {
						rooms.put(o.optLong("id"), new GMChatRoom(o.optLong("id"), o.optString("subject"), o.optLong("owner")));
					}
				}
			}
		}
	}

	/** Forgets the rooms, as at a change of user. */
	synchronized void clear() {
		rooms.clear();
		members.clear();
		joinedRooms.clear();
	}
}
