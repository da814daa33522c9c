package com.zenvelia.util;

import android.content.Context;
import android.text.TextUtils;

import com.quavivio.app.bus.R;

import org.json.JSONException;
import org.json.JSONObject;

import net.goome.im.chat.GMConstant;
import net.goome.im.chat.GMMessage;
import net.goome.im.chat.GMTextMessageBody;

/**
 * Conversation ids and the extension attributes of IM messages.
 * <p>
 * A one-to-one conversation is named "chat#" followed by the other user's uid ("chat#" alone is
 * the official account's); a room's conversation is named by the room id itself. Message
 * attributes live in the message's ext, a JSON object text.
 */
public class ConversationIdUtil {

	private static final String CHAT_PREFIX = "chat#";

	private static final String ATTR_ADMIN = "is_admin";
	private static final String ATTR_REDPACKET_ID = "goome.ext.redpacket_id";
	/**
	 * The text of a notice message; "goome.ext.notice_icon" 1 shows it with the red-packet icon.
	 */
	private static final String ATTR_NOTICE = "goome.ext.notice";
	private static final String ATTR_NOTICE_ICON = "goome.ext.notice_icon";

	public static String buildConversationId(String id, GMConstant.ConversationType type) {
		return type == GMConstant.ConversationType.CHAT ? CHAT_PREFIX + id : id;
	}

	public static String getConversationId(String uid, GMConstant.ConversationType type) {
		return buildConversationId(uid, type);
	}

	/**
	 * The uid of the other user for a one-to-one conversation, the room id for a room.
	 */
	public static String toUserId(String conversationId, GMConstant.ConversationType type) {
		if (type == GMConstant.ConversationType.CHAT && conversationId.startsWith(CHAT_PREFIX)) {
			return conversationId.substring(CHAT_PREFIX.length());
		}
		return conversationId;
	}

	/**
	 * The value under key in a JSON object text. A text that is no JSON object is a value of its
	 * own and comes back as it is.
	 */
	public static String getJsonValue(String json, String key) {
		try {
			return new JSONObject(json).optString(key);
		} catch (JSONException e) {
			return json;
		}
	}

	private static JSONObject getExt(GMMessage message) {
		String ext = message.getExt();
		if (!TextUtils.isEmpty(ext)) {
			try {
				return new JSONObject(ext);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return new JSONObject();
	}

	public static String getStringAttribute(GMMessage message, String key, String defaultValue) {
		JSONObject ext = getExt(message);
		return ext.has(key) ? ext.optString(key) : defaultValue;
	}

	public static boolean getBooleanAttribute(GMMessage message, String key, boolean defaultValue) {
		return getExt(message).optBoolean(key, defaultValue);
	}

	public static int getIntAttribute(GMMessage message, String key, int defaultValue) {
		return getExt(message).optInt(key, defaultValue);
	}

	public static int getIntExt(GMMessage message, String key, int defaultValue) {
		return getIntAttribute(message, key, defaultValue);
	}

	public static long getLongAttribute(GMMessage message, String key, long defaultValue) {
		return getExt(message).optLong(key, defaultValue);
	}

	public static void setIntAttribute(GMMessage message, String key, int value) {
		JSONObject ext = getExt(message);
		try {
			ext.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		message.setExt(ext.toString());
	}

	private static String getText(GMMessage message) {
		if (message.getMsgBody() instanceof GMTextMessageBody) {
			String text = ((GMTextMessageBody) message.getMsgBody()).getMessage();
			return text == null ? "" : text;
		}
		return "";
	}

	/**
	 * The text of an admin (system) message, null for any other message.
	 */
	public static String getAdminMessage(GMMessage message) {
		return getBooleanAttribute(message, ATTR_ADMIN, false) ? getText(message) : null;
	}

	public static boolean isRedPacketMessage(GMMessage message) {
		return !TextUtils.isEmpty(getStringAttribute(message, ATTR_REDPACKET_ID, null));
	}

	public static boolean isNoticeMessage(GMMessage message) {
		return !TextUtils.isEmpty(getStringAttribute(message, ATTR_NOTICE, null));
	}

	public static boolean isPlainNotice(GMMessage message) {
		return getIntAttribute(message, ATTR_NOTICE_ICON, 0) != 1;
	}

	public static String getPlainNoticeText(Context context, GMMessage message) {
		return getStringAttribute(message, ATTR_NOTICE, "");
	}

	public static String getIconNoticeText(Context context, GMMessage message) {
		return getStringAttribute(message, ATTR_NOTICE, "");
	}

	/**
	 * The one-line preview of a message: its text, or the voice label for a voice message,
	 * after "nickname:" when a nickname is given.
	 */
	public static String getMessageDigest(GMMessage message, Context context, String nickname) {
		String content;
		if (isNoticeMessage(message)) {
			content = getStringAttribute(message, ATTR_NOTICE, "");
		} else if (message.getBodyType() == GMConstant.MsgBodyType.VOICE) {
			content = context.getString(R.string.msg_digest_voice);
		} else {
			content = getText(message);
		}
		return TextUtils.isEmpty(nickname) ? content : nickname + ":" + content;
	}

	public static String getSummary(GMMessage message, Context context, String nickname) {
		return getMessageDigest(message, context, nickname);
	}
}
