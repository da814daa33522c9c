package com.zenvelia.widget.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import net.goome.im.chat.GMConstant;
import net.goome.im.chat.GMMessage;

/**
 * A row of a message with an attachment (a voice clip). Shows the send status of the user's own
 * messages.
 */
public abstract class GMChatRowFile extends GMChatRow {

	public GMChatRowFile(Context context, GMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	@Override
	protected void onUpdateView() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * The spinner while the message is on its way, the fail icon when sending failed.
	 */
	protected void updateStatusIcons() {
		boolean sending = message.getStatus() == GMConstant.MsgStatus.PENDING
				|| message.getStatus() == GMConstant.MsgStatus.DELIVERING;
		if (progressIcon != null) {
			progressIcon.setVisibility(sending ? View.VISIBLE : View.GONE);
		}
		if (failIcon != null) {
			failIcon.setVisibility(message.getStatus() == GMConstant.MsgStatus.FAILED ? View.VISIBLE : View.GONE);
		}
	}
}
