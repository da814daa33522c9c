/*
 * Tells whether a chat room has an unread text message that mentions the signed-in user, by
 * looking for "@" and the user's name in the last unread messages of the room's conversation.
 */
package com.zenvelia.helper;

import android.text.TextUtils;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.bean.User;

import java.util.List;

import net.goome.im.chat.GMChatManager;
import net.goome.im.chat.GMClient;
import net.goome.im.chat.GMConstant;
import net.goome.im.chat.GMConversation;
import net.goome.im.chat.GMMessage;
import net.goome.im.chat.GMTextMessageBody;

/**
 * IM questions about the signed-in user.
 */
public class ImHelper {

	private static final ImHelper INSTANCE = new ImHelper();

	public static ImHelper getInstance() {
		return INSTANCE;
	}

	/**
	 * Whether an unread text message of the room mentions the signed-in user ("@" and the
	 * user's name).
	 */
	public boolean hasMentionedMe(String roomId) {
		User me = BusOnlineApp.getUser();
		GMChatManager chatManager = GMClient.getInstance().chatManager();
		// Without a name the mention would be a bare "@", which any text with that sign would
		// match, so false is returned.
		if (me == null || TextUtils.isEmpty(me.getName()) || chatManager == null) {
			return false;
		}
		GMConversation conversation = chatManager.getConversation(roomId, GMConstant.ConversationType.CHATROOM, false);
		if (conversation == null) {
			return false;
		}
		String mention = "@" + me.getName();
		List<GMMessage> messages = conversation.getAllMessages();
		// Unread messages are taken as the tail of the list, and the cap keeps the start index at
		// zero or above: 5 unread of 3 loaded scans indices 0 to 2.
		int unread = Math.min(conversation.getUnreadMsgCount(), messages.size());
		for (int i = messages.size() - unread; i < messages.size(); i++) {
			GMMessage message = messages.get(i);
			if (message.getMsgBody() instanceof GMTextMessageBody) {
				String text = ((GMTextMessageBody) message.getMsgBody()).getMessage();
				if (text != null && text.contains(mention)) {
					return true;
				}
			}
		}
		return false;
	}
}
