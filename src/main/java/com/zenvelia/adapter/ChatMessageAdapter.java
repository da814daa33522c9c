/*
 * Adapts a conversation's messages for a list: getItemViewType sorts each message into one of four
 * types by body and direction, and getView reuses a recycled row or builds a voice or text row,
 * then binds it with setUpView.
 */
package com.zenvelia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenvelia.widget.chatrow.GMChatRow;
import com.zenvelia.widget.chatrow.GMChatRowText;
import com.zenvelia.widget.chatrow.GMChatRowVoice;

import java.util.List;

import net.goome.im.chat.GMConstant;
import net.goome.im.chat.GMMessage;

/**
 * The messages of one conversation as chat rows: a text or a voice row, received or sent. Text
 * rows colour the search keyword, if one is given.
 */
public class ChatMessageAdapter extends BaseAdapter {

	/**
	 * These values must stay within 0 to getViewTypeCount() - 1, as BaseAdapter requires.
	 */
	private static final int TYPE_TEXT_RECEIVED = 0;
	private static final int TYPE_TEXT_SENT = 1;
	private static final int TYPE_VOICE_RECEIVED = 2;
	private static final int TYPE_VOICE_SENT = 3;

	private final Context context;
	private final List<GMMessage> messages;
	private final String keyword;
	private final GMChatRow.MessageListener listener;

	/**
	 * messages is the list shown; the owner changes it and calls notifyDataSetChanged.
	 */
	public ChatMessageAdapter(Context context, List<GMMessage> messages, String keyword,
			GMChatRow.MessageListener listener) {
		this.context = context;
		// Kept by reference, not copied.
		this.messages = messages;
		this.keyword = keyword;
		this.listener = listener;
	}

	public String getKeyword() {
		return keyword;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever a message is added or removed before an item.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		GMMessage message = messages.get(position);
		boolean received = message.getDirection() == GMConstant.MsgDirection.RECEIVE;
		// Every body other than voice, whatever its type, gets a text row.
		if (message.getBodyType() == GMConstant.MsgBodyType.VOICE) {
			return received ? TYPE_VOICE_RECEIVED : TYPE_VOICE_SENT;
		}
		return received ? TYPE_TEXT_RECEIVED : TYPE_TEXT_SENT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GMMessage message = messages.get(position);
		GMChatRow row;
		// ListView hands back only views of the same view type, so a recycled row already matches
		// the message's body and direction.
		if (convertView instanceof GMChatRow) {
			row = (GMChatRow) convertView;
		} else if (message.getBodyType() == GMConstant.MsgBodyType.VOICE) {
			row = new GMChatRowVoice(context, message, position, this);
		} else {
			row = new GMChatRowText(context, message, position, this);
		}
		// Runs for new and recycled rows alike, binding the current message, position and
		// listener.
		row.setUpView(message, position, listener);
		return row;
	}
}
