// Stand-in for the goome IM SDK (net.goome.im, the maker's own IM client): one chat message.
package net.goome.im.chat;

public class GMMessage {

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

	public boolean isReadAcked() {
		return readAcked;
	}
}
