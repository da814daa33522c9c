// Stand-in for the goome IM SDK (net.goome.im, the maker's own IM client): one chat message, text or voice.
package net.goome.im.chat;

import java.util.concurrent.atomic.AtomicLong;

public class GMMessage {

	/** A one-to-one conversation's id: this and the other user's uid. */
	static final String CHAT_PREFIX = "chat#";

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

	/** A voice message (the recorded file and its length in seconds) from the current user, not sent yet. */
	public static GMMessage createVoiceSendMessage(String filePath, int duration, String conversationId,
			GMConstant.ConversationType chatType) {
		GMMessage message = createTextSendMessage(null, conversationId, chatType);
		message.bodyType = GMConstant.MsgBodyType.VOICE;
		message.msgBody = new GMVoiceMessageBody(filePath, duration, null);
		return message;
	}

	/**
	 * A message as the server keeps it: {id, from, to, type, time, body, text | voice (base64) and duration, ext}. A
	 * received voice is written to a file of the temporary folder. The conversation is "chat#" and the peer's uid, or the
	 * room's id.
	 */
	static GMMessage fromServer(org.json.JSONObject m, long me) {
		GMMessage message = new GMMessage();
		message.msgId = m.optLong("id");
		message.from = m.optLong("from");
		message.direction = message.from == me ? GMConstant.MsgDirection.SEND : GMConstant.MsgDirection.RECEIVE;
		message.chatType = GMConstant.ConversationType.CHAT;
		for (GMConstant.ConversationType type : GMConstant.ConversationType.values()) {
			if (type.getValue() == m.optInt("type")) {
				message.chatType = type;
			}
		}
		if (message.chatType == GMConstant.ConversationType.CHAT) {
			message.conversationId = CHAT_PREFIX
					+ (message.direction == GMConstant.MsgDirection.RECEIVE ? m.optString("from") : m.optString("to"));
		} else {
			message.conversationId = m.optString("to");
		}
		message.timestamp = m.optLong("time");
		message.status = GMConstant.MsgStatus.SUCCESSED;
		message.ext = m.has("ext") ? m.optString("ext") : null;
		if ("voice".equals(m.optString("body"))) {
			message.bodyType = GMConstant.MsgBodyType.VOICE;
			String path = null;
			GMConstant.MsgDownloadStatus status = null;
			try {
				java.io.File file = new java.io.File(System.getProperty("java.io.tmpdir"), "gmim_voice_" + message.msgId + ".amr");
				java.io.FileOutputStream out = new java.io.FileOutputStream(file);
				out.write(android.util.Base64.decode(m.optString("voice"), android.util.Base64.NO_WRAP));
				out.close();
				path = file.getAbsolutePath();
			} catch (java.io.IOException e) {
				status = GMConstant.MsgDownloadStatus.FAILED;
			}
			message.msgBody = new GMVoiceMessageBody(path, m.optInt("duration"), status);
		} else {
			message.bodyType = GMConstant.MsgBodyType.TEXT;
			message.msgBody = new GMTextMessageBody(m.optString("text"));
		}
		return message;
	}

	public long getMsgId() {
		return msgId;
	}

	/** Where the server delivers it: the other user's uid, or the room's id. */
	String getReceiver() {
		return chatType == GMConstant.ConversationType.CHAT && conversationId.startsWith(CHAT_PREFIX)
				? conversationId.substring(CHAT_PREFIX.length()) : conversationId;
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

	void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	void setReadAcked(boolean readAcked) {
		this.readAcked = readAcked;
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
