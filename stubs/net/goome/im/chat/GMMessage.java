// Stand-in for the goome IM SDK (net.goome.im, the maker's own IM client): one chat message.
package net.goome.im.chat;

import java.util.concurrent.atomic.AtomicLong;

public class GMMessage {

	/** Ids of messages made on this device; the IM server would give its own. */
	private static final AtomicLong localIds = new AtomicLong(System.currentTimeMillis());

	private long msgId;
	private String conversationId;
	private GMConstant.ConversationType chatType;
	private long from;
	private GMConstant.MsgDirection direction;
	private GMConstant.MsgBodyType bodyType;
	private Object msgBody;
	private long timestamp;
	private GMConstant.MsgStatus status;
	private boolean readAcked;
	/** The extension attributes, as a JSON object text (null when the message has none). */
	private String ext;

	/** A text message from the current user to the conversation, not sent yet. */
	public static GMMessage createTextSendMessage(String text, String conversationId,
			GMConstant.ConversationType chatType) {
		GMMessage message = new GMMessage();
		message.msgId = localIds.incrementAndGet();
		message.conversationId = conversationId;
		message.chatType = chatType;
		message.from = GMClient.getInstance().getCurrentUserId();
		message.direction = GMConstant.MsgDirection.SEND;
		message.bodyType = GMConstant.MsgBodyType.TEXT;
		message.msgBody = new GMTextMessageBody(text);
		message.timestamp = System.currentTimeMillis();
		message.status = GMConstant.MsgStatus.PENDING;
		return message;
	}

	public long getMsgId() {
		return msgId;
	}

	public String getConversationId() {
		return conversationId;
	}

	public GMConstant.ConversationType getChatType() {
		return chatType;
	}

	public long getFrom() {
		return from;
	}

	public GMConstant.MsgDirection getDirection() {
		return direction;
	}

	public GMConstant.MsgBodyType getBodyType() {
		return bodyType;
	}

	/** A GMTextMessageBody or a GMVoiceMessageBody, after the body type. */
	public Object getMsgBody() {
		return msgBody;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public GMConstant.MsgStatus getStatus() {
		return status;
	}

	void setStatus(GMConstant.MsgStatus status) {
		this.status = status;
	}

	public boolean isReadAcked() {
		return readAcked;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}
}
