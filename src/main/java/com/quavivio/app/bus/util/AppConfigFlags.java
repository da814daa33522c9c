package com.quavivio.app.bus.util;

/**
 * Build-time feature switches for the chat features.
 */
public class AppConfigFlags {
	/** Group chat notifications open the Goome IM chat (GMChatActivity). */
	private static final boolean GROUP_MSG_USING_GMIM = true;
	/** Classic chat-room unread counts are added to the "mine" tab badge. */
	private static final boolean MINE_SHOW_CLASSIC_CHATROOM = true;

	public static boolean isGroupMsgUsingGmim() {
		return GROUP_MSG_USING_GMIM;
	}

	public static boolean isMineShowClassicChatroom() {
		return MINE_SHOW_CLASSIC_CHATROOM;
	}
}
