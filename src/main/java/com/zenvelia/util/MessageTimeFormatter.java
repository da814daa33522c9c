package com.zenvelia.util;

/**
 * The time shown beside a conversation: that of its last message, as DateUtils gives it.
 */
public class MessageTimeFormatter {

	public static String formatTime(long timeMillis) {
		return DateUtils.formatMessageTime(timeMillis);
	}
}
