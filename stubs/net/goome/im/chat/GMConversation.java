// Stand-in for the goome IM SDK (net.goome.im, the maker's own IM client): a conversation and its messages, kept in
// memory, with the count of received messages not read yet.
package net.goome.im.chat;

import java.util.ArrayList;
import java.util.List;

public class GMConversation {

	private final String conversationId;
	private final GMConstant.ConversationType type;
	private final List<GMMessage> messages = new ArrayList<GMMessage>();
	private int unreadMsgCount;
	private String extField;

	GMConversation(String conversationId, GMConstant.ConversationType type) {
		this.conversationId = conversationId;
		this.type = type;
	}

	public String conversationId() {
		return conversationId;
	}

	public GMConstant.ConversationType getType() {
		return type;
	}

	public synchronized int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public String getExtField() {
		return extField;
	}

	public void setExtField(String extField) {
		this.extField = extField;
	}

	public boolean isEmpty() {
		return messages.isEmpty();
	}

	/** The messages in the order they were added, oldest first. */
	public synchronized List<GMMessage> getAllMessages() {
		return new ArrayList<GMMessage>(messages);
	}

	synchronized void appendMessage(GMMessage message) {
		messages.add(message);
		if (message.getDirection() == GMConstant.MsgDirection.RECEIVE) {
			unreadMsgCount++;
		}
	}

	/** A received message read: it no longer counts as unread. */
	synchronized void markMessageAsRead(GMMessage message) {
		if (!message.isReadAcked() && message.getDirection() == GMConstant.MsgDirection.RECEIVE) {
			message.setReadAcked(true);
			unreadMsgCount = Math.max(0, unreadMsgCount - 1);
		}
	}

	/** Every message read, as when the conversation is shown. */
	public synchronized void markAllMessagesAsRead() {
		for (GMMessage message : messages) {
			message.setReadAcked(true);
		}
		unreadMsgCount = 0;
	}

	public synchronized GMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public void updateMessage(GMMessage message) {
		for (int i = 0; i < messages.size(); i++) {
			if (messages.get(i).getMsgId() == message.getMsgId()) {
				messages.set(i, message);
				return;
			}
		}
	}
}
