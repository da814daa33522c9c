package com.zenvelia.widget.chatrow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.widget.VRoundImageView;
import com.zenvelia.util.ConversationIdUtil;
import com.zenvelia.util.DateUtils;
import com.zenvelia.util.ImUserCache;

import net.goome.im.chat.GMConstant;
import net.goome.im.chat.GMMessage;

/**
 * One row of the chat message list. The subclass inflates its layout into the row and fills its
 * own views; this class shows the time (when it is more than five minutes after the message
 * above), the sender's avatar and nickname, and hands taps to the listener.
 */
public abstract class GMChatRow extends LinearLayout {

	/**
	 * Told what the user does with a message.
	 */
	public interface MessageListener {
		void onMessageLongPress(GMMessage message);

		/**
		 * data: the link for ACTION_OPEN_LINK, the recalled text for ACTION_REEDIT, the uid for
		 * ACTION_OPEN_USER.
		 */
		void onMessageAction(GMMessage message, String data, int action);
	}

	public static final int ACTION_OPEN_LINK = 1;
	public static final int ACTION_REEDIT = 4;
	public static final int ACTION_OPEN_USER = 5;

	private static final long TIME_GAP_MS = 5 * 60 * 1000;

	protected final Context context;
	protected final LayoutInflater inflater;
	protected final BaseAdapter adapter;
	protected GMMessage message;
	protected int position;
	protected MessageListener listener;

	protected View rootView;
	protected TextView timestampView;
	protected VRoundImageView userAvatarView;
	protected TextView usernickView;
	protected View bubbleView;
	protected View progressIcon;
	protected View failIcon;

	public GMChatRow(Context context, GMMessage message, int position, BaseAdapter adapter) {
		super(context);
		this.context = context;
		this.message = message;
		this.position = position;
		this.adapter = adapter;
		inflater = LayoutInflater.from(context);
		rootView = onInflateView();
		timestampView = (TextView) findViewById(R.id.msgTime);
		userAvatarView = (VRoundImageView) findViewById(R.id.iv_userhead);
		usernickView = (TextView) findViewById(R.id.tv_userid);
		bubbleView = findViewById(R.id.bubble);
		progressIcon = findViewById(R.id.progress_bar);
		failIcon = findViewById(R.id.msg_state);
		onFindViewById();
	}

	/**
	 * Shows the message at the position; a row is reused for messages of its own kind.
	 */
	public void setUpView(GMMessage message, int position, MessageListener listener) {
		this.message = message;
		this.position = position;
		this.listener = listener;
		setUpBaseView();
		onSetUpView();
		setClickListeners();
	}

	private void setUpBaseView() {
		if (timestampView != null) {
			GMMessage previous = position > 0 ? (GMMessage) adapter.getItem(position - 1) : null;
			if (previous == null || message.getTimestamp() - previous.getTimestamp() > TIME_GAP_MS) {
				timestampView.setText(DateUtils.formatMessageTime(message.getTimestamp()));
				timestampView.setVisibility(View.VISIBLE);
			} else {
				timestampView.setVisibility(View.GONE);
			}
		}
		if (message.getDirection() == GMConstant.MsgDirection.SEND) {
			showUser(BusOnlineApp.getUser());
		} else {
			final long from = message.getFrom();
			if (usernickView != null) {
				usernickView.setText(ConversationIdUtil.getStringAttribute(message, "goome.ext.nickname", ""));
			}
			ImUserCache.getInstance().loadUser(String.valueOf(from), null, new ImUserCache.UserCallback() {
				@Override
				public void onUserLoaded(User user) {
					// The row may show another message by now.
					if (user != null && message.getFrom() == from) {
						showUser(user);
					}
				}
			});
		}
	}

	private void showUser(User user) {
		if (usernickView != null && user.getName() != null) {
			usernickView.setText(user.getName());
		}
		if (userAvatarView != null) {
			userAvatarView.setUserData(user.getImg(), getResources().getDimensionPixelSize(R.dimen.space_7x),
					user.getVtype(), getResources().getDimensionPixelSize(R.dimen.v_small_size));
		}
	}

	private void setClickListeners() {
		if (bubbleView != null) {
			bubbleView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onBubbleClick();
				}
			});
			bubbleView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (listener != null) {
						listener.onMessageLongPress(message);
					}
					return true;
				}
			});
		}
		if (userAvatarView != null) {
			userAvatarView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						String uid = message.getDirection() == GMConstant.MsgDirection.SEND
								? BusOnlineApp.getUser().getUid() : String.valueOf(message.getFrom());
						listener.onMessageAction(message, uid, ACTION_OPEN_USER);
					}
				}
			});
		}
	}

	/**
	 * Inflates the row's layout into this row and returns the row.
	 */
	protected abstract View onInflateView();

	protected abstract void onFindViewById();

	protected abstract void onSetUpView();

	/**
	 * The message changed (e.g. its send status).
	 */
	protected abstract void onUpdateView();

	protected abstract void onBubbleClick();
}
