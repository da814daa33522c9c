// Stand-in for the goome IM SDK (net.goome.im, the maker's own IM client): the signed-in user's conversations, kept in
// memory and filled from the IM server (here the stand-in bus server, see ImServer): a message sent goes to the server,
// which hands it to the other user, or to the room's members, when their clients fetch; messages that arrive are put
// in their conversations, counted unread and told to the message listeners. Getting a chat room's conversation enters
// the room.
package net.goome.im.chat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import net.goome.im.GMCallBack;
import net.goome.im.GMError;
import net.goome.im.exceptions.GMException;

public class GMChatManager {

	private final Map<String, GMConversation> conversations = new LinkedHashMap<String, GMConversation>();
	private final List<GMMessageListener> listeners = new CopyOnWriteArrayList<GMMessageListener>();
	/** Server ids of the messages already in a conversation, and the newest fetched. */
	private final Set<Long> known = new HashSet<Long>();
	private long lastFetched;
	/** One exchange with the server at a time, so a message sent is not fetched back as a new one. */
	private final Object link = new Object();

	public void addMessageListener(GMMessageListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeMessageListener(GMMessageListener listener) {
		listeners.remove(listener);
	}

	public synchronized ArrayList<GMConversation> getAllConversations() {
		return new ArrayList<GMConversation>(conversations.values());
	}

	/**
	 * Getting a chat room's conversation, as the chat screen does when it opens, enters the room (the square opens one
	 * without joining).
	 */
	public synchronized GMConversation getConversation(String conversationId, GMConstant.ConversationType type,
			boolean createIfNotExists) {
		if (type == GMConstant.ConversationType.CHATROOM) {
			GMClient.getInstance().chatroomManager().enterLater(Long.parseLong(conversationId));
		}
		GMConversation conversation = conversations.get(conversationId);
		if (conversation == null && createIfNotExists) {
			conversation = new GMConversation(conversationId, type);
			conversations.put(conversationId, conversation);
		}
		return conversation;
	}

	/** Returns whether the conversation was there. Messages live only in it, so deleteMessages changes nothing. */
	public synchronized boolean deleteConversation(String conversationId, boolean deleteMessages) {
		return conversations.remove(conversationId) != null;
	}

	/**
	 * The message is kept in its conversation (made if missing) and sent to the server: to the user whose uid follows
	 * "chat#" in the conversation id, or to the room (a chat room not entered yet is joined first, so that a room opened
	 * without a join, as the community square opens one, takes part like a joined one), from the client's worker thread. It ends SUCCESSED with the server's id, or FAILED with the callback told why.
	 */
	public void sendMessage(final GMMessage message, final GMCallBack callback) {
		synchronized (this) {
			getConversation(message.getConversationId(), message.getChatType(), true).appendMessage(message);
		}
		message.setStatus(GMConstant.MsgStatus.DELIVERING);
		GMClient.background(new Runnable() {
			@Override
			public void run() {
				deliver(message, callback);
			}
		});
	}

	private void deliver(GMMessage message, GMCallBack callback) {
		GMError[] error = new GMError[1];
		Object sent;
		if (message.getChatType() == GMConstant.ConversationType.CHATROOM) {
			GMClient.getInstance().chatroomManager().enter(Long.parseLong(message.getReceiver()));
		}
		synchronized (link) {
			Object body;
			if (message.getMsgBody() instanceof GMVoiceMessageBody) {
				GMVoiceMessageBody voice = (GMVoiceMessageBody) message.getMsgBody();
				String data = readBase64(voice.getLocalPath());
				sent = data == null ? null : ImServer.call("im_send", error, "to", message.getReceiver(), "type",
						message.getChatType().getValue(), "body", "voice", "voice", data, "duration",
						voice.getDuration(), "ext", message.getExt());
				if (data == null) {
					error[0] = new GMError(-1, "no voice file");
				}
			} else {
				body = ((GMTextMessageBody) message.getMsgBody()).getMessage();
				sent = ImServer.call("im_send", error, "to", message.getReceiver(), "type",
						message.getChatType().getValue(), "body", "text", "text", body, "ext", message.getExt());
			}
			if (sent instanceof JSONObject) {
				synchronized (this) {
					message.setMsgId(((JSONObject) sent).optLong("id"));
					known.add(message.getMsgId());
				}
			}
		}
		if (sent instanceof JSONObject) {
			message.setStatus(GMConstant.MsgStatus.SUCCESSED);
			callback.onSuccess();
		} else {
			message.setStatus(GMConstant.MsgStatus.FAILED);
			callback.onError(error[0]);
		}
	}

	private static String readBase64(String path) {
		try {
			java.io.File file = new java.io.File(path);
			byte[] bytes = new byte[(int) file.length()];
			java.io.DataInputStream in = new java.io.DataInputStream(new java.io.FileInputStream(file));
			in.readFully(bytes);
			in.close();
			return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Fetches the messages the server has for the user since the last fetch and tells the listeners of them; the pushes
	 * that come with them go to the app (GMClient.push).
	 */
	void fetch() {
		long me = GMClient.getInstance().getCurrentUserId();
		List<GMMessage> arrived = new ArrayList<GMMessage>();
		List<String> pushes = new ArrayList<String>();
		synchronized (link) {
			GMError[] error = new GMError[1];
			Object list = ImServer.call("im_poll", error, "after", lastFetched);
			if (!(list instanceof JSONArray) || me != GMClient.getInstance().getCurrentUserId()) {
				return;
			}
			JSONArray array = (JSONArray) list;
			synchronized (this) {
				for (int i = 0; i < array.length(); i++) {
					if (array.optJSONObject(i).has("push")) {
						pushes.add(array.optJSONObject(i).optString("push"));
						continue;
					}
					GMMessage message = GMMessage.fromServer(array.optJSONObject(i), me);
					lastFetched = Math.max(lastFetched, message.getMsgId());
					if (known.add(message.getMsgId())) {
						getConversation(message.getConversationId(), message.getChatType(), true).appendMessage(message);
						arrived.add(message);
					}
				}
			}
		}
		if (!arrived.isEmpty()) {
			for (GMMessageListener listener : listeners) {
				listener.onMessagesReceived(arrived);
			}
		}
		for (String push : pushes) {
			GMClient.push(push);
		}
	}

	/** Forgets the conversations, as at a change of user. */
	synchronized void clear() {
		conversations.clear();
		known.clear();
		lastFetched = 0;
	}

	/** Attachments come with the message: nothing is left to download. */
	public void downloadAttachment(GMMessage message) {
	}

	/** The message no longer counts as unread in its conversation. */
	public void ackMessageRead(GMMessage message) throws GMException {
		GMConversation conversation = getConversation(message.getConversationId(), message.getChatType(), false);
		if (conversation == null) {
			throw new GMException("no such conversation");
		}
		conversation.markMessageAsRead(message);
	}
}
