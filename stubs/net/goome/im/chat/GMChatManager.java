// Stand-in for the goome IM SDK (net.goome.im, the maker's own IM client): conversations kept in memory; no message
// arrives, and nothing that needs the IM server succeeds.
package net.goome.im.chat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import net.goome.im.GMCallBack;
import net.goome.im.exceptions.GMException;

public class GMChatManager {

	private final Map<String, GMConversation> conversations = new LinkedHashMap<String, GMConversation>();

	public synchronized ArrayList<GMConversation> getAllConversations() {
		return new ArrayList<GMConversation>(conversations.values());
	}

	public synchronized GMConversation getConversation(String conversationId, GMConstant.ConversationType type,
			boolean createIfNotExists) {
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
	 * The message is kept in its conversation (made if missing), then delivery to the IM server fails: the message ends
	 * FAILED and the callback reports the error.
	 */
	public void sendMessage(GMMessage message, GMCallBack callback) {
		synchronized (this) {
			getConversation(message.getConversationId(), message.getChatType(), true).appendMessage(message);
		}
		message.setStatus(GMConstant.MsgStatus.FAILED);
		callback.onError(GMClient.noServer());
	}

	/** Attachments come from the IM server: nothing is downloaded. */
	public void downloadAttachment(GMMessage message) {
	}

	/** The read receipt goes to the IM server, which is not reachable. */
	public void ackMessageRead(GMMessage message) throws GMException {
		throw new GMException("no IM server is reachable");
	}
}
